/*
 * Draws a thin grey divider below each visible child of a RecyclerView. getItemOffsets reserves
 * mHeight pixels under every row, and onDraw fills exactly that strip, so the divider takes its
 * own space instead of covering the next row.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel grey divider under each row of a vertical list.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public ItemDecoration(Context context) {
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        // The height is half the density, truncated, but at least 1. Density 3 gives 1 (from 1.5),
        // density 4 gives 2, and density 1 gives 1 through the max.
        mHeight = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The strip spans the list's inner width, inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Follows the row while it is moved by a drag or swipe.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
