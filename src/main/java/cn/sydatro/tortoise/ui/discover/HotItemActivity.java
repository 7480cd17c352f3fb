/*
 * Hot item screen; onCreate only runs the base class setup without setting a layout, and
 * initLogics does nothing.
 */
package cn.sydatro.tortoise.ui.discover;

import android.os.Bundle;

import cn.sydatro.tortoise.ui.basic.BasicActivity;

/**
 * 热点
 * 
 */

public class HotItemActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLogics() {

	}
}
