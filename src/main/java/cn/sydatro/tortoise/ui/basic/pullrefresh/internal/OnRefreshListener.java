package cn.sydatro.tortoise.ui.basic.pullrefresh.internal;

/**
 * 刷新数据监听
 * 
 */
public interface OnRefreshListener {

	/**
	 * 刷新
	 */
	public void onRefresh();

}
