// Stand-in for cn.droidlover.xrecyclerview.XRecyclerView (a RecyclerView with header views and paged load-more).
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging: the owner reports the page it has shown and the last page index with setPage. When the
 * user scrolls to the last row and a later page exists, the listener's onLoadMore gets the next
 * page number and the load-more view is told onLoading; setPage or loadMoreCompleted end that.
 */
public class XRecyclerView extends RecyclerView {

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }

    private final List<View> headerViews = new ArrayList<>();
    private View loadMoreView;
    private LoadMoreUIHandler loadMoreUIHandler;
    private OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;
    private XRecyclerAdapter adapter;
    private int currentPage;
    private int totalPage;
    private boolean isLoadingMore;
    private boolean pageShown;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && isAtLastRow()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && isAtLastRow()) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.release();
        }
        this.adapter = adapter == null ? null : new XRecyclerAdapter(adapter, this);
        super.setAdapter(this.adapter);
        spanHeadersAndFooters();
    }

    @Override
    public XRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanHeadersAndFooters();
    }

    /** In a grid, header and footer rows take the whole width unless a lookup was set already. */
    private void spanHeadersAndFooters() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager glm = (GridLayoutManager) getLayoutManager();
        if (glm.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter != null && adapter.isHeaderOrFooter(position) ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    public void addHeaderView(View view) {
        addHeaderView(headerViews.size(), view);
    }

    /** Inserts view as the header row at position (0 = first). */
    public void addHeaderView(int position, View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        position = Math.max(0, Math.min(position, headerViews.size()));
        headerViews.add(position, view);
        if (adapter != null) {
            adapter.notifyItemInserted(position);
        }
    }

    public void removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (index < 0) {
            return;
        }
        headerViews.remove(index);
        if (adapter != null) {
            adapter.notifyItemRemoved(index);
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return loadMoreView == null ? 0 : 1;
    }

    public List<View> getHeaderViewList() {
        return headerViews;
    }

    View getLoadMoreView() {
        return loadMoreView;
    }

    /** Shows view as the last row (null removes it). */
    public void setLoadMoreView(View view) {
        if (view == loadMoreView) {
            return;
        }
        View old = loadMoreView;
        loadMoreView = view;
        if (adapter == null) {
            return;
        }
        int position = getHeaderCount() + adapter.getAdapter().getItemCount();
        if (old == null) {
            adapter.notifyItemInserted(position);
        } else if (view == null) {
            adapter.notifyItemRemoved(position);
        } else {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * A handler set once a page was shown, with no load running, is told at once how paging stands:
     * the owners set theirs after setPage, when the rows of that page are in their adapter.
     */
    public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
        this.loadMoreUIHandler = loadMoreUIHandler;
        if (loadMoreUIHandler != null && pageShown && !isLoadingMore) {
            loadMoreUIHandler.onLoadFinish(totalPage > currentPage);
        }
    }

    /** Uses a plain footer made here: a spinner while loading, a note when no page remains. */
    public void useDefLoadMoreView() {
        DefaultLoadMoreView view = new DefaultLoadMoreView(getContext());
        setLoadMoreView(view);
        loadMoreUIHandler = view;
    }

    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        this.onRefreshAndLoadMoreListener = listener;
    }

    /** currentPage was shown; pages run up to totalPage. Ends any load in progress. */
    public void setPage(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        pageShown = true;
        loadMoreCompleted();
    }

    public void loadMoreCompleted() {
        isLoadingMore = false;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(totalPage > currentPage);
        }
    }

    /**
     * For an owner whose last page added no visible rows: false asks for the next page now, as a
     * scroll to the end would; true ends the load and leaves the next page to the next scroll.
     */
    public void manualLoadMore(boolean finished) {
        if (finished) {
            loadMoreCompleted();
        } else {
            isLoadingMore = false;
            loadMore();
        }
    }

    private void loadMore() {
        if (isLoadingMore || onRefreshAndLoadMoreListener == null || currentPage >= totalPage) {
            return;
        }
        isLoadingMore = true;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoading();
        }
        onRefreshAndLoadMoreListener.onLoadMore(currentPage + 1);
    }

    private boolean isAtLastRow() {
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null) {
            return false;
        }
        int lastRow = getHeaderCount() + adapter.getAdapter().getItemCount() - 1;
        int lastVisible = -1;
        if (lm instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        return lastRow >= 0 && lastVisible >= lastRow;
    }

    private static class DefaultLoadMoreView extends LinearLayout implements LoadMoreUIHandler {

        private final ProgressBar progressBar;
        private final TextView message;

        DefaultLoadMoreView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            message = new TextView(context);
            message.setPadding(padding, 0, 0, 0);
            addView(message);
            setVisibility(GONE);
        }

        @Override
        public void onLoading() {
            setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            message.setText("Loading\u2026");
        }

        @Override
        public void onLoadFinish(boolean hasMore) {
            if (hasMore) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                message.setText("No more");
            }
        }
    }
}
