/*
 * Callbacks a load-more footer implements to show its states. The two constants are implicitly
 * public static final style codes that sit beside onLoadFinish's styleType parameter.
 */
package in.srain.cube.views.ptr.loadmore;

public interface LoadMoreUIHandler {

    /**
     * 已加载全部页
     */
    static final int STATUS_LOADED_NO_MORE = 1;
    
    /**
     * 已加载0页
     */
    static final int STATUS_LOADED_EMPTY = 2;

    /**
     * 加载更多样式初始化
     */
    public void onLoading(LoadMoreContainer container);

    public void onLoadFinish(LoadMoreContainer container, int styleType, boolean hasMore);

    public void onWaitToLoadMore(LoadMoreContainer container);

}
