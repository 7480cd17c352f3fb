/*
 * Holds a context for discovery logic; it extends the shared logic base and declares no methods of
 * its own.
 */
package cn.sydatro.tortoise.logic.discover;

import android.content.Context;

import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;

/**
 * 发现逻辑
 * 
 */
public class DiscoverLogic extends BaseLogic implements IDiscoverLogic {
	private static final String TAG = "DiscoverLogic";
	private Context mContext;

	public DiscoverLogic(Context context) {
		this.mContext = context;
	}

}
