package com.zenribex.nas.ui.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenribex.nas.ui.widget.FlowViewGroup;

/**
 * Flow layout of tags that shows only the first SHOW_LINE_NUM lines.
 */
public class TagListViewFlowLayout extends FlowViewGroup {

    /**
     * Number of lines shown, shared by all instances.
     */
    public static double SHOW_LINE_NUM = 3;

    public TagListViewFlowLayout(Context context) {
        this(context, null);
    }

    public TagListViewFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected double getMaxLines() {
        return SHOW_LINE_NUM;
    }
}
