/*
 * Draws a block as a stroked ring and a filled centre dot in its state's colour, with the ring
 * radius taken from the view's smaller half side, and the dot sized from that radius.
 */
package com.zenribex.nas.ui.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A ring with a dot in its middle: grey when idle, blue when selected, red after a wrong gesture.
 */
public class StyleLockView extends GestureLockView {

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#3a97f6");
    private static final int COLOR_ERROR = Color.parseColor("#F5483B");

    /**
     * Ring radius as a share of the block's half side.
     */
    private static final float RING_RATIO = 0.4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StyleLockView(Context context) {
        this(context, null);
    }

    public StyleLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doDraw(LockerState state, Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 280 px block gives a half side of 140 and a ring radius of 56 px.
        float radius = Math.min(cx, cy) * RING_RATIO;
        int color;
        switch (state) {
            case LOCKER_STATE_SELECTED:
                color = COLOR_SELECTED;
                break;
            case LOCKER_STATE_ERROR:
                color = COLOR_ERROR;
                break;
            default:
                color = COLOR_NORMAL;
                break;
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is radius / 12 but at least 2 px: 4.7 px at radius 56, and 2 px for any
        // radius below 24.
        mPaint.setStrokeWidth(Math.max(2f, radius / 12f));
        canvas.drawCircle(cx, cy, radius, mPaint);
        // One Paint is switched from stroke to fill, so its style must be set again on every draw.
        mPaint.setStyle(Paint.Style.FILL);
        // The dot doubles once a block is selected or wrong: at radius 56 it is 9.3 px idle and
        // 18.7 px otherwise.
        canvas.drawCircle(cx, cy, state == LockerState.LOCKER_STATE_NORMAL ? radius / 6f : radius / 3f, mPaint);
    }
}
