/*
 * A TextView that acts as a drop-down. init stores the entry count, the pop-up width and the
 * NameFilter, then selects entry 0. A click builds a fresh PopupWindow listing every entry;
 * tapping a row sets the selection and closes the pop-up. onDraw paints a triangle in the extra
 * right padding. Selecting raises no callback, so callers read getSelectIndex.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small drop-down: shows the selected entry's name with a down arrow; a tap opens a pop-up list
 * of all entries below it, and picking one selects it.
 */
public class PopSpinnerView extends TextView {

    /**
     * Gives the name shown for an entry index.
     */
    public interface NameFilter {
        /**
         * Called with indexes 0 to count - 1, both for the shown text and for each pop-up row.
         */
        String filter(int position);
    }

    private int mCount;
    private int mPopWidth;
    private NameFilter mNameFilter;
    private int mSelectIndex;
    /**
     * Holds the most recently opened pop-up, which the row click handlers dismiss.
     */
    private PopupWindow mPopup;

    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();

    public PopSpinnerView(Context context) {
        this(context, null);
    }

    public PopSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArrowPaint.setColor(Color.parseColor("#999999"));
        setGravity(Gravity.CENTER_VERTICAL);
        // Adds 16 dp of right padding so the text never runs under the arrow, which is centred 8
        // dp from the right edge.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + dp(16), getPaddingBottom());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * @param count    number of entries
     * @param popWidth width of the pop-up list in pixels
     */
    public void init(int count, int popWidth, NameFilter nameFilter) {
        mCount = count;
        mPopWidth = popWidth;
        mNameFilter = nameFilter;
        // Each init resets the selection to the first entry. With count 0 the text is left as it
        // was.
        setSelectIndex(0);
    }

    public void setSelectIndex(int index) {
        // The index is stored even when out of range, but the text changes only for 0 to count -
        // 1. For example, setSelectIndex(5) with 3 entries keeps the old text while getSelectIndex
        // returns 5.
        mSelectIndex = index;
        if (mNameFilter != null && index >= 0 && index < mCount) {
            setText(mNameFilter.filter(index));
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    private void showPopup() {
        // With no filter or no entries there is nothing to list, so a tap does nothing.
        if (mNameFilter == null || mCount == 0) {
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < mCount; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(mNameFilter.filter(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The current selection is shown in blue; the other rows are dark grey.
            item.setTextColor(i == mSelectIndex ? Color.parseColor("#3a97f6") : Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, dp(10), 0, dp(10));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectIndex(index);
                    mPopup.dismiss();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mPopup = new PopupWindow(list, mPopWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setOutsideTouchable(true);
        // A non-null background lets outside touches close the pop-up on older platform versions;
        // a transparent one keeps the white list as the only visible surface.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored directly below this view, with the left edges aligned.
        mPopup.showAsDropDown(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At density 2, size is 8 px. The triangle is then 16 px wide and 8 px tall, centred 16 px
        // from the right edge and pointing down.
        float size = dp(4);
        float cx = getWidth() - dp(8);
        float cy = getHeight() / 2f;
        mArrow.reset();
        mArrow.moveTo(cx - size, cy - size / 2);
        mArrow.lineTo(cx + size, cy - size / 2);
        mArrow.lineTo(cx, cy + size / 2);
        mArrow.close();
        canvas.drawPath(mArrow, mArrowPaint);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
