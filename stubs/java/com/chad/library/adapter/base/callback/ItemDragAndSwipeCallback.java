// Stand-in for com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback (BaseRecyclerViewAdapterHelper 2.x ItemTouchHelper callback).
package com.chad.library.adapter.base.callback;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

/** Hands an ItemTouchHelper's drags and swipes to a BaseItemDraggableAdapter. */
public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {

    private final BaseItemDraggableAdapter adapter;
    private int dragMoveFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private int swipeMoveFlags = ItemTouchHelper.END;
    private int activeState = ItemTouchHelper.ACTION_STATE_IDLE;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter adapter) {
        this.adapter = adapter;
    }

    /** The directions (ItemTouchHelper.START, END, ...) in which a row may be swiped out. */
    public void setSwipeMoveFlags(int swipeMoveFlags) {
        this.swipeMoveFlags = swipeMoveFlags;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isItemDraggable();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isItemSwipeEnable();
    }

    /**
     * Every row gets the same drag and swipe flags here, whereas the library's callback returns 0
     * for the header, footer, load-more and empty rows its adapter adds.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(dragMoveFlags, swipeMoveFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return source.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        adapter.onItemDragMoving(source, target);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            activeState = actionState;
            adapter.onItemDragStart(viewHolder);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            activeState = actionState;
            adapter.onItemSwipeStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (activeState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemDragEnd(viewHolder);
        } else if (activeState == ItemTouchHelper.ACTION_STATE_SWIPE
                && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // a swipe that did not remove the row
            adapter.onItemSwipeClear(viewHolder);
        }
        activeState = ItemTouchHelper.ACTION_STATE_IDLE;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // before the row itself is drawn, so what the listener paints lies under it
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The canvas reaches the listener neither clipped nor translated, whereas the
            // library's callback clips it to the strip the row uncovers and moves its origin there
            // before calling the adapter.
            adapter.onItemSwiping(c, viewHolder, dX, dY, isCurrentlyActive);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
