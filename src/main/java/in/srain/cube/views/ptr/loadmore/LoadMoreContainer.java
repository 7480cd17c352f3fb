/*
 * Contract for a list container that loads more items: callers attach a footer view, a UI handler
 * and a load handler, choose automatic loading, and report the end of each page through
 * loadMoreFinish with a style type and whether more remains.
 */
package in.srain.cube.views.ptr.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

    public void setLoadMoreView(View view);

    public void setLoadMoreUIHandler(LoadMoreUIHandler handler);

    public void setLoadMoreHandler(LoadMoreHandler handler);

    public void setAutoLoadMore(boolean autoLoadMore);

    public void loadMoreFinish(int styleType, boolean hasMore);

    public void setShowLoadingForFirstPage(boolean showLoading);

    public void setOnScrollListener(AbsListView.OnScrollListener listener);

}
