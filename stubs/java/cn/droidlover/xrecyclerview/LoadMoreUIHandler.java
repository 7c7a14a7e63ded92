// Stand-in for cn.droidlover.xrecyclerview.LoadMoreUIHandler (XRecyclerView's load-more footer callbacks).
package cn.droidlover.xrecyclerview;

public interface LoadMoreUIHandler {

    /** A next page was asked for. */
    void onLoading();

    /** Loading ended; hasMore tells whether pages remain after the current one. */
    void onLoadFinish(boolean hasMore);
}
