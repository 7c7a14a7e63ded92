package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The album pager. In edit mode (3) its pages cannot be swiped, so drags on a page select files
 * instead of changing the page.
 */
public class MyViewPager extends ViewPager {

    private static final int MODE_EDIT = 3;

    private int mEditMode = 1;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEditMode != MODE_EDIT && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEditMode != MODE_EDIT && super.onTouchEvent(ev);
    }
}
