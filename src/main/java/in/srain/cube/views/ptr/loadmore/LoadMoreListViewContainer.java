/*
 * The list's scroll listener records whether the last item is in view. When scrolling stops there,
 * the container either requests the next page or, with auto-load off, tells the UI handler to wait
 * for a tap. Requests from scrolling and footer taps both go through tryToLoadMore, which allows
 * one load at a time and none while hasMore is false. loadMoreFinish clears the loading flag and
 * updates hasMore.
 */
package in.srain.cube.views.ptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Wraps the ListView given as its first XML child and asks its LoadMoreHandler for the next page
 * when the user stops scrolling at the last item.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView mListView;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;
    private AbsListView.OnScrollListener mOnScrollListener;

    private boolean mAutoLoadMore = true;
    private boolean mShowLoadingForFirstPage = false;
    /** true once a page has been reported through loadMoreFinish **/
    private boolean mFirstPageLoaded = false;
    private boolean mIsLoading = false;
    private boolean mHasMore = true;
    private boolean mIsEnd = false;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ListView must be the first XML child. setLoadMoreView and useDefaultHeader use it,
        // so they need inflation to have finished.
        mListView = (ListView) getChildAt(0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This hook takes the list's single scroll-listener slot, so the caller's listener
                // gets each event forwarded here first.
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Fires when the list settles with the last item in view, so each stop at the
                // bottom gives one attempt.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    onReachEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                // For example, 20 items with the first visible at 15 and 5 visible gives 20 >= 20,
                // so the list is at its end. An empty list never counts as at the end.
                mIsEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
    }

    /**
     * Installs a MyFootView as the list footer and as the UI handler.
     */
    public void useDefaultHeader() {
        MyFootView footView = new MyFootView(getContext());
        setLoadMoreView(footView);
        setLoadMoreUIHandler(footView);
    }

    private void onReachEnd() {
        if (mAutoLoadMore) {
            tryToLoadMore();
        } else if (mLoadMoreUIHandler != null && mHasMore) {
            // With auto-load off, the UI handler shows its tap-to-load state only while more pages
            // exist.
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToLoadMore() {
        // Stops duplicate requests from repeated idle stops or footer taps while a page is
        // pending, and stops all requests after the last page.
        if (mIsLoading || !mHasMore) {
            return;
        }
        mIsLoading = true;
        // The loading UI is skipped for the first page unless setShowLoadingForFirstPage(true) was
        // called. After any loadMoreFinish, it is shown.
        if (mLoadMoreUIHandler != null && (mFirstPageLoaded || mShowLoadingForFirstPage)) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    /**
     * The view becomes the list footer; tapping it loads the next page.
     */
    @Override
    public void setLoadMoreView(View view) {
        // The footer becomes the list's last row. A tap on it goes through the same guards as
        // scrolling.
        mListView.addFooterView(view);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tryToLoadMore();
            }
        });
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * Ends the current load; with hasMore false no further page is asked for until a later call
     * passes true.
     */
    @Override
    public void loadMoreFinish(int styleType, boolean hasMore) {
        mIsLoading = false;
        mHasMore = hasMore;
        // Any finish counts as the first page being loaded, even one with no items, so later loads
        // show the loading UI.
        mFirstPageLoaded = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, styleType, hasMore);
        }
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        mShowLoadingForFirstPage = showLoading;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }
}
