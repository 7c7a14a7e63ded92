/*
 * Lays children out in rows, line-wrapping, while honouring each child's margins and an optional
 * line limit. onMeasure and onLayout both walk the children in order with the same wrap rule: a
 * child starts a new line when it would pass the right padding edge. onMeasure sums line heights
 * and takes the widest line. onLayout places the children and collapses any that fall past the
 * line limit to zero size. The layout-params overrides make sure every child carries
 * MarginLayoutParams, which both passes cast to.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (with their margins) out left to right, wrapping to a new line when a line is
 * full. Used for the chips of the search history.
 */
public class FlowViewGroup extends ViewGroup {

    public FlowViewGroup(Context context) {
        this(context, null);
    }

    public FlowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Number of lines shown; children that would start a further line get no room.
     */
    protected double getMaxLines() {
        // Infinity means no limit. A subclass can return, for example, 2 to cap the rows, and the
        // int line counts compare against it directly.
        return Double.POSITIVE_INFINITY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // In UNSPECIFIED mode no wrap ever happens, because lineWidth + w cannot pass
        // Integer.MAX_VALUE in practice.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        double maxLines = getMaxLines();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full width with nothing marked as used. A single
            // child can therefore be as wide as the whole group.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + w > maxWidth) {
                // Once the limit is reached, measuring stops, and later children add neither width
                // nor height.
                if (lines >= maxLines) {
                    break;
                }
                lines++;
                // This adds the finished line's height. On the first line lineHeight is still 0,
                // so nothing is added.
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last open line is never closed inside the loop, so its height is added here.
        usedHeight += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // onLayout gets parent coordinates, so the right edge is converted to this view's own
        // space.
        int maxRight = r - l - getPaddingRight();
        double maxLines = getMaxLines();
        int lines = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > getPaddingLeft() test keeps a child wider than the row on its current line
            // when that line is still empty, instead of opening an empty line. After full is set,
            // no further line is started.
            if (!full && (lines == 0 || (x > getPaddingLeft() && x + w > maxRight))) {
                // full is true when the line about to open would exceed the limit. That child and
                // every later one get the zero rectangle below.
                full = lines >= maxLines;
                lines++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (full) {
                // A zero-size layout at the origin hides the child without changing its
                // visibility.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // The child's box starts after its left and top margins. x then advances by the full
            // width including the margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin-aware params are created from XML so that layout_margin attributes are read. The
        // casts in both passes rely on this.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other param types makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts never fail.
        return p instanceof MarginLayoutParams;
    }
}
