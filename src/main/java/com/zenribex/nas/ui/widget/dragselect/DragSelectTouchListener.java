package com.zenribex.nas.ui.widget.dragselect;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.droidlover.xrecyclerview.XRecyclerAdapter;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.filemanager.IFileExplorer;

/**
 * Selects a range of grid cells by dragging a finger over them after a long press. Once
 * startDragSelection has been called, the touches of that gesture belong to this listener: the
 * cell under the finger becomes the end of the range, and the list scrolls by itself while the
 * finger stays near its top or bottom edge.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Positions given to the listener are selection indexes: adapter positions without the list's
     * header rows.
     */
    public interface OnDragSelectListener {
        /**
         * @param changeStart whether the start cell itself belongs to the dragged range
         */
        void onSelectionStarted(int start, boolean changeStart);

        void onSelectionChanged(int start, int end);

        void onSelectionFinished(int end);
    }

    /**
     * IFileExplorer mode in which the screen selects files.
     */
    private static final int MODE_SELECT = 3;
    private static final int AUTO_SCROLL_AREA_DP = 56;
    private static final int MAX_AUTO_SCROLL_DP = 16;

    private IFileExplorer mExplorer;
    private OnDragSelectListener mSelectListener;
    protected RecyclerView mRecyclerView;

    private boolean mIsActive;
    private int mStart;
    private int mEnd;
    private float mLastX;
    private float mLastY;
    private int mScrollSpeed;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (!mIsActive || mScrollSpeed == 0 || mRecyclerView == null) {
                return;
            }
            mRecyclerView.scrollBy(0, mScrollSpeed);
            updateEnd(mLastX, mLastY);
            ViewCompat.postOnAnimation(mRecyclerView, this);
        }
    };

    public DragSelectTouchListener withSelectListener(IFileExplorer explorer, OnDragSelectListener listener) {
        mExplorer = explorer;
        mSelectListener = listener;
        return this;
    }

    /**
     * Starts a drag selection at the pressed cell. Screens that are not in selection mode ignore it.
     *
     * @param position    selection index of the pressed cell
     * @param changeStart whether the pressed cell is changed too, not only the cells dragged over
     */
    public void startDragSelection(int position, boolean changeStart) {
        if (mExplorer != null && mExplorer.getMode() != MODE_SELECT) {
            return;
        }
        mIsActive = true;
        mStart = position;
        mEnd = position;
        if (mRecyclerView != null && mRecyclerView.getParent() != null) {
            // Keeps pull-to-refresh and pagers from taking over the gesture.
            mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mSelectListener != null) {
            mSelectListener.onSelectionStarted(position, changeStart);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mRecyclerView = rv;
        if (!mIsActive) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture: the previous drag has ended without its up event.
            finish();
            return false;
        }
        // The up event is taken too, so the pressed cell does not also see a click.
        handle(e);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mIsActive) {
            handle(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = e.getX();
                mLastY = e.getY();
                updateEnd(mLastX, mLastY);
                updateAutoScroll(mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finish();
                break;
            default:
                break;
        }
    }

    private void updateEnd(float x, float y) {
        View child = mRecyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int index = toSelectionIndex(mRecyclerView, mRecyclerView.getChildAdapterPosition(child));
        if (index != RecyclerView.NO_POSITION && index != mEnd) {
            mEnd = index;
            if (mSelectListener != null) {
                mSelectListener.onSelectionChanged(mStart, mEnd);
            }
        }
    }

    private void updateAutoScroll(float y) {
        float density = mRecyclerView.getResources().getDisplayMetrics().density;
        float area = AUTO_SCROLL_AREA_DP * density;
        float maxSpeed = MAX_AUTO_SCROLL_DP * density;
        int speed = 0;
        if (y < area) {
            speed = -(int) Math.max(1, maxSpeed * (area - y) / area);
        } else if (y > mRecyclerView.getHeight() - area) {
            speed = (int) Math.max(1, maxSpeed * (y - (mRecyclerView.getHeight() - area)) / area);
        }
        boolean wasScrolling = mScrollSpeed != 0;
        mScrollSpeed = speed;
        if (speed != 0 && !wasScrolling) {
            ViewCompat.postOnAnimation(mRecyclerView, mAutoScroll);
        }
    }

    private void finish() {
        if (!mIsActive) {
            return;
        }
        mIsActive = false;
        mScrollSpeed = 0;
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoScroll);
        }
        if (mSelectListener != null) {
            mSelectListener.onSelectionFinished(mEnd);
        }
    }

    /**
     * Turns an adapter position into a selection index, or NO_POSITION for the header and footer
     * rows an XRecyclerView adds around the data.
     */
    protected int toSelectionIndex(RecyclerView rv, int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int index = adapterPosition;
        int count = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;
        if (rv instanceof XRecyclerView) {
            XRecyclerAdapter wrapper = ((XRecyclerView) rv).getAdapter();
            index -= ((XRecyclerView) rv).getHeaderCount();
            count = wrapper != null && wrapper.getAdapter() != null ? wrapper.getAdapter().getItemCount() : 0;
        }
        return index >= 0 && index < count ? index : RecyclerView.NO_POSITION;
    }
}
