package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Pop-up menu for the task bars: the added views are stacked in a column. Type 1 opens it above
 * its anchor, lined up with the anchor's right edge; any other type opens it below the anchor.
 * A tap outside closes it.
 */
public class DMPopup extends PopupWindow {

    private static final int TYPE_ABOVE = 1;

    private final int mType;
    private final LinearLayout mContainer;

    public DMPopup(Context context, int type) {
        super(context);
        mType = type;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        setContentView(mContainer);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addView(View view) {
        mContainer.addView(view);
    }

    public void show(View anchor) {
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mContainer.getMeasuredWidth();
        int height = mContainer.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() - width;
        if (mType == TYPE_ABOVE) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] - height);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight());
        }
    }
}
