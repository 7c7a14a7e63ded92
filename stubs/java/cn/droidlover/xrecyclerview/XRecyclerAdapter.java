// Stand-in for cn.droidlover.xrecyclerview.XRecyclerAdapter (wraps a RecyclerView adapter with XRecyclerView's header and footer rows).
package cn.droidlover.xrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Rows are the owner's header views, then the wrapped adapter's rows, then the load-more view.
 * Header and footer views are placed in holder frames made here, so a view can move between
 * holders when rows are inserted or removed.
 */
public class XRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final XRecyclerView owner;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + owner.getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + owner.getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + owner.getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + owner.getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + owner.getHeaderCount(), toPosition + owner.getHeaderCount());
            } else {
                notifyDataSetChanged();
            }
        }
    };

    @SuppressWarnings("unchecked")
    XRecyclerAdapter(RecyclerView.Adapter adapter, XRecyclerView owner) {
        this.adapter = adapter;
        this.owner = owner;
        adapter.registerAdapterDataObserver(observer);
    }

    void release() {
        adapter.unregisterAdapterDataObserver(observer);
    }

    /** The wrapped adapter. */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    boolean isHeaderOrFooter(int position) {
        return position < owner.getHeaderCount() || position >= owner.getHeaderCount() + adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return owner.getHeaderCount() + adapter.getItemCount() + owner.getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = owner.getHeaderCount();
        if (position < headers) {
            return TYPE_HEADER;
        }
        if (position >= headers + adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position - headers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FrameHolder(frame);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FrameHolder) {
            ((FrameHolder) holder).show(viewAt(position));
        } else {
            adapter.onBindViewHolder(holder, position - owner.getHeaderCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FrameHolder) {
            ((FrameHolder) holder).show(viewAt(position));
        } else {
            adapter.onBindViewHolder(holder, position - owner.getHeaderCount(), payloads);
        }
    }

    private View viewAt(int position) {
        int headers = owner.getHeaderCount();
        if (position < headers) {
            return owner.getHeaderViewList().get(position);
        }
        return owner.getLoadMoreView();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FrameHolder)) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return holder instanceof FrameHolder || adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FrameHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FrameHolder)) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    private static class FrameHolder extends RecyclerView.ViewHolder {

        FrameHolder(FrameLayout frame) {
            super(frame);
        }

        void show(View view) {
            FrameLayout frame = (FrameLayout) itemView;
            if (view == null || view.getParent() == frame) {
                return;
            }
            frame.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
        }
    }
}
