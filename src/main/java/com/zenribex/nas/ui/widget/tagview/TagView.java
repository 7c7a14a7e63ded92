/*
 * A single selectable label drawn as a rounded background built in code. The checked flag picks
 * between a filled look and an outlined look. The flag can only be true while checking is enabled,
 * and every change to it redraws the background.
 */
package com.zenribex.nas.ui.widget.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * One tag of a TagListView: a rounded label, outlined when unchecked and filled when checked.
 * While checking is disabled it always shows unchecked.
 */
public class TagView extends TextView implements Checkable {

    private static final int COLOR_CHECKED = Color.parseColor("#3a97f6");
    private static final int COLOR_LINE = Color.parseColor("#CCCCCC");
    private static final int COLOR_TEXT = Color.parseColor("#666666");

    private boolean mChecked;
    /**
     * While false, setChecked always stores false.
     */
    private boolean mCheckEnable = true;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp and converted with the screen density, so a horizontal padding of 12 is
        // 36 px at density 3.
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Gives a new view the unchecked look before any setChecked call.
        updateLook();
    }

    public void setCheckEnable(boolean enable) {
        mCheckEnable = enable;
        if (!enable) {
            // Disabling clears any existing check, so the tag shows unchecked.
            setChecked(false);
        }
        updateLook();
    }

    public boolean isCheckEnable() {
        return mCheckEnable;
    }

    @Override
    public void setChecked(boolean checked) {
        // A request to check a disabled tag stores false.
        mChecked = checked && mCheckEnable;
        updateLook();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // On a disabled tag this has no effect.
        setChecked(!mChecked);
    }

    private void updateLook() {
        float density = getResources().getDisplayMetrics().density;
        // A fresh drawable is built each time, so the unchecked stroke does not carry over to the
        // filled look.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        if (mChecked) {
            background.setColor(COLOR_CHECKED);
            setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.WHITE);
            // The outline is at least 1 px thick, even at a density below 1 where the cast gives
            // 0.
            background.setStroke(Math.max(1, (int) density), COLOR_LINE);
            setTextColor(COLOR_TEXT);
        }
        setBackground(background);
    }
}
