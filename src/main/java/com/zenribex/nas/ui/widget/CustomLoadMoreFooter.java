package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a paged list: a small spinner and a message, centred. The list screens set the
 * message and show or hide the spinner themselves.
 */
public class CustomLoadMoreFooter extends LinearLayout {

    public TextView tvMsg;
    public ProgressBar progressBar;

    public CustomLoadMoreFooter(Context context) {
        this(context, null);
    }

    public CustomLoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int spinner = (int) (20 * density);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(spinner, spinner));

        tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.parseColor("#999999"));
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams msgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        msgParams.leftMargin = (int) (8 * density);
        addView(tvMsg, msgParams);
    }

    /**
     * Turns the footer into the tip line under the member list of a share group: left-aligned
     * small text without a spinner.
     */
    public void setMemFooterView() {
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        progressBar.setVisibility(GONE);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ((LayoutParams) tvMsg.getLayoutParams()).leftMargin = 0;
        tvMsg.requestLayout();
    }
}
