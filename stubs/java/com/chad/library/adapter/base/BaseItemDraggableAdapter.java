// Stand-in for com.chad.library.adapter.base.BaseItemDraggableAdapter (BaseRecyclerViewAdapterHelper 2.x drag and swipe adapter).
package com.chad.library.adapter.base;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.Collections;
import java.util.List;

/**
 * Rows can be dragged to a new place (long press) and swiped out once enabled; the data list
 * follows: a drag moves the element, a swipe removes it.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private boolean itemDraggable;
    private boolean itemSwipeEnabled;
    private ItemTouchHelper itemTouchHelper;
    private OnItemDragListener onItemDragListener;
    private OnItemSwipeListener onItemSwipeListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
        this.itemDraggable = true;
    }

    public void enableSwipeItem() {
        this.itemSwipeEnabled = true;
    }

    public boolean isItemDraggable() {
        return itemDraggable && itemTouchHelper != null;
    }

    public boolean isItemSwipeEnable() {
        return itemSwipeEnabled;
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener onItemSwipeListener) {
        this.onItemSwipeListener = onItemSwipeListener;
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    /**
     * Positions are the holders' adapter positions as they stand, while the library's adapter
     * first subtracts its header rows; this stub's adapter has no header rows.
     */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemSwipeListener != null) {
            onItemSwipeListener.onItemSwipeStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwipeClear(RecyclerView.ViewHolder viewHolder) {
        if (onItemSwipeListener != null) {
            onItemSwipeListener.clearView(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        if (onItemSwipeListener != null) {
            onItemSwipeListener.onItemSwiped(viewHolder, pos);
        }
        if (pos >= 0 && pos < mData.size()) {
            mData.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void onItemSwiping(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
        if (onItemSwipeListener != null) {
            onItemSwipeListener.onItemSwipeMoving(canvas, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
