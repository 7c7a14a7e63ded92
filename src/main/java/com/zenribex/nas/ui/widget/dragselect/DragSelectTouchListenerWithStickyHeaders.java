package com.zenribex.nas.ui.widget.dragselect;

import android.support.v7.widget.RecyclerView;

import com.zenribex.nas.adapter.FilePictureRecycleWithStickyHeaderAdapter;
import com.zenribex.nas.ui.widget.FilePictureRecycleViewWithStickyHeaders;

/**
 * Drag selection over the photo grid of FilePictureRecycleViewWithStickyHeaders. Its selection
 * indexes are list rows (adapter positions without the adapter's own header views), and a finger
 * over a day title or a header or footer view leaves the range as it is.
 */
public class DragSelectTouchListenerWithStickyHeaders extends DragSelectTouchListener {

    private FilePictureRecycleViewWithStickyHeaders mPictureView;

    public DragSelectTouchListenerWithStickyHeaders withSelectListener(FilePictureRecycleViewWithStickyHeaders pictureView,
                                                                       OnDragSelectListener listener) {
        super.withSelectListener(pictureView, listener);
        mPictureView = pictureView;
        return this;
    }

    @Override
    protected int toSelectionIndex(RecyclerView rv, int adapterPosition) {
        FilePictureRecycleWithStickyHeaderAdapter adapter = mPictureView != null ? mPictureView.getPicAdapter() : null;
        if (adapter == null || adapterPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int row = adapterPosition - adapter.getHeaderCount();
        int rows = adapter.getItemCount() - adapter.getHeaderCount() - adapter.getFooterCount();
        if (row < 0 || row >= rows || adapter.isGroupTitlePos(row)) {
            return RecyclerView.NO_POSITION;
        }
        return row;
    }
}
