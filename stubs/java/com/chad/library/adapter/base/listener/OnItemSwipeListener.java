// Stand-in for com.chad.library.adapter.base.listener.OnItemSwipeListener (BaseRecyclerViewAdapterHelper 2.x swipe events).
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

public interface OnItemSwipeListener {

    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The row is back at rest after a swipe that did not remove it. */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /** The row was swiped out; it has been removed from the data. */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
