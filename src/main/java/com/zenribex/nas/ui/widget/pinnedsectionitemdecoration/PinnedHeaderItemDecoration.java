package com.zenribex.nas.ui.widget.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenribex.nas.ui.widget.pinnedsectionitemdecoration.callback.OnHeaderClickAdapter;

/**
 * Draws a copy of the section header (the rows of one view type) that the first visible row
 * belongs to at the top of the list, pushed up by the next header row. Taps on the drawn header go
 * to the click listener instead of the rows under it.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHeaderType;
    private final int[] mClickIds;
    private final boolean mDisableHeaderClick;
    private final OnHeaderClickAdapter mHeaderClickListener;

    private RecyclerView mParent;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.ViewHolder mPinnedHolder;
    private int mPinnedPosition = RecyclerView.NO_POSITION;
    private boolean mBindDirty = true;
    private boolean mPinnedShown;
    private final Rect mPinnedRect = new Rect();
    private boolean mTouchInHeader;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mBindDirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mBindDirty = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mBindDirty = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mBindDirty = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mBindDirty = true;
        }
    };

    /**
     * RecyclerView hands a gesture to this listener through either callback, depending on when it
     * was taken over, so both go through handleTouch.
     */
    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return handleTouch(e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            handleTouch(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /**
     * A gesture that starts on the pinned header is kept from the rows under it; lifting the
     * finger on the header is a tap. Returns whether the gesture belongs to the header.
     */
    private boolean handleTouch(MotionEvent e) {
        boolean inHeader = mPinnedShown && mPinnedRect.contains((int) e.getX(), (int) e.getY());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchInHeader = !mDisableHeaderClick && inHeader;
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchInHeader && inHeader) {
                    mTouchInHeader = false;
                    performHeaderClick((int) e.getX() - mPinnedRect.left, (int) e.getY() - mPinnedRect.top);
                    return true;
                }
                mTouchInHeader = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchInHeader = false;
                break;
            default:
                break;
        }
        return mTouchInHeader;
    }

    private PinnedHeaderItemDecoration(Builder builder) {
        mHeaderType = builder.headerType;
        mClickIds = builder.clickIds;
        mDisableHeaderClick = builder.disableHeaderClick;
        mHeaderClickListener = builder.headerClickListener;
    }

    public static class Builder {
        private final int headerType;
        private int[] clickIds = new int[0];
        private boolean disableHeaderClick;
        private OnHeaderClickAdapter headerClickListener;

        /**
         * @param pinnedHeaderType the adapter view type of the header rows
         */
        public Builder(int pinnedHeaderType) {
            headerType = pinnedHeaderType;
        }

        /**
         * Ids of header children whose taps are reported with their own id.
         */
        public Builder setClickIds(int... ids) {
            clickIds = ids;
            return this;
        }

        public Builder disableHeaderClick(boolean disable) {
            disableHeaderClick = disable;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickAdapter listener) {
            headerClickListener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        mPinnedShown = false;
        if (mAdapter == null || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > parent.getPaddingTop()) {
                firstPosition = parent.getChildAdapterPosition(child);
                break;
            }
        }
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = RecyclerView.NO_POSITION;
        for (int p = firstPosition; p >= 0; p--) {
            if (mAdapter.getItemViewType(p) == mHeaderType) {
                headerPosition = p;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View header = bindPinnedHeader(parent, headerPosition);
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop();
        int height = header.getHeight();
        // The next header row pushes the pinned one up as it reaches it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && position != RecyclerView.NO_POSITION
                    && mAdapter.getItemViewType(position) == mHeaderType) {
                if (child.getTop() < top + height) {
                    top = child.getTop() - height;
                }
                break;
            }
        }
        c.save();
        c.translate(left, top);
        header.draw(c);
        c.restore();
        mPinnedRect.set(left, top, left + header.getWidth(), top + height);
        mPinnedShown = true;
    }

    private void attach(RecyclerView parent) {
        if (mParent != parent) {
            if (mParent != null) {
                mParent.removeOnItemTouchListener(mTouchListener);
            }
            mParent = parent;
            parent.addOnItemTouchListener(mTouchListener);
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            mAdapter = adapter;
            mPinnedHolder = null;
            mBindDirty = true;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mDataObserver);
            }
        }
    }

    /**
     * Binds the header row at headerPosition into the decoration's own view holder, again only
     * when the position or the adapter's data changed, and lays it out at the list's width.
     */
    @SuppressWarnings("unchecked")
    private View bindPinnedHeader(RecyclerView parent, int headerPosition) {
        if (mPinnedHolder == null) {
            mPinnedHolder = mAdapter.createViewHolder(parent, mHeaderType);
            mBindDirty = true;
        }
        View header = mPinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (mBindDirty || headerPosition != mPinnedPosition || header.getWidth() != width) {
            mAdapter.bindViewHolder(mPinnedHolder, headerPosition);
            mPinnedPosition = headerPosition;
            mBindDirty = false;
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }

    /**
     * x and y are relative to the pinned header.
     */
    private void performHeaderClick(int x, int y) {
        if (mHeaderClickListener == null || mPinnedHolder == null) {
            return;
        }
        View header = mPinnedHolder.itemView;
        for (int id : mClickIds) {
            View view = header.findViewById(id);
            if (view != null && contains(header, view, x, y)) {
                mHeaderClickListener.onHeaderClick(view, id, mPinnedPosition);
                return;
            }
        }
        mHeaderClickListener.onHeaderClick(header, header.getId(), mPinnedPosition);
    }

    /**
     * Whether the visible view covers the point. The header is not attached to a window, so
     * visibility is checked up to the header rather than with isShown().
     */
    private static boolean contains(View header, View view, int x, int y) {
        int left = 0;
        int top = 0;
        View v = view;
        while (v != null && v != header) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            left += v.getLeft();
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }
}
