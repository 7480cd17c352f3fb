package in.srain.cube.views.ptr.loadmore;

/**
 * Called by a LoadMoreContainer when the next page should be loaded.
 */
public interface LoadMoreHandler {

    /**
     * The implementation must end with loadMoreFinish. Until then the container asks for no other
     * page.
     */
    public void onLoadMore(LoadMoreContainer loadMoreContainer);

}
