package cn.sydatro.tortoise.ui.basic.pullrefresh.internal;

import android.view.View;

/**
 * ListView的方法访问
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 设置空的View
	 * 
	 * @param emptyView
	 *            要设置的view
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 设置空的View
	 * 
	 * @param emptyView
	 *            要设置的view
	 */
	public void setEmptyViewInternal(View emptyView);
}
