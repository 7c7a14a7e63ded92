/*
 * Arranges child views as tiles inside a square. onMeasure takes the smaller side and sizes every
 * child to one cell. onLayout gives each of the first nine children a row and column, centring
 * each row horizontally and the whole block vertically. Children after the ninth are measured but
 * laid out with zero size. Count, columns and cell size are recomputed from the children on every
 * pass.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Group avatar made of up to nine member avatars in a square: one fills it, two to four sit in a
 * 2 x 2 grid, five to nine in a 3 x 3 grid. When the avatars do not fill the rows, the top row
 * holds the rest and is centred.
 */
public class TribeAvatar extends ViewGroup {

    private static final int MAX_AVATARS = 9;

    public TribeAvatar(Context context) {
        this(context, null);
    }

    public TribeAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int count() {
        return Math.min(getChildCount(), MAX_AVATARS);
    }

    private int columns() {
        int count = count();
        // 0 or 1 child gives 1 column, 2 to 4 give 2 columns, and 5 to 9 give 3.
        return count <= 1 ? 1 : count <= 4 ? 2 : 3;
    }

    private int gap() {
        // One dp truncated to whole pixels; density 2.75 gives 2 px.
        return (int) getResources().getDisplayMetrics().density;
    }

    private int cellSize(int side) {
        int columns = columns();
        // Only the horizontal padding is subtracted. For example, a 100 px side with no padding, 3
        // columns and a 3 px gap gives (100 - 6) / 3 = 31 px per cell.
        return (side - getPaddingLeft() - getPaddingRight() - gap() * (columns - 1)) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
        // The max keeps the size from going negative when padding and gaps exceed the side.
        int spec = MeasureSpec.makeMeasureSpec(Math.max(0, cellSize(side)), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = count();
        int columns = columns();
        // Ceiling division: 5 avatars in 3 columns make 2 rows.
        int rows = (count + columns - 1) / columns;
        // The top row takes what the full rows leave over. With 5 avatars in 3 columns, 2 go on
        // top and 3 below; a full count such as 6 gives a top row of 3.
        int firstRow = count - (rows - 1) * columns;
        int cell = cellSize(r - l);
        int step = cell + gap();
        // Centres the stacked rows vertically within the view's height.
        int top = (b - t - rows * cell - (rows - 1) * gap()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i >= count) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Trace with 5 avatars: indexes 0 and 1 go in row 0, columns 0 and 1; index 2 goes in
            // row 1, column 0; index 4 goes in row 1, column 2.
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int column = i < firstRow ? i : (i - firstRow) % columns;
            int inRow = row == 0 ? firstRow : columns;
            // Each row is centred on its own width. A top row of 2 therefore starts half a step
            // further in than a full row of 3.
            int left = (r - l - inRow * cell - (inRow - 1) * gap()) / 2 + column * step;
            child.layout(left, top + row * step, left + cell, top + row * step + cell);
        }
    }
}
