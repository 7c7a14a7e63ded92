/*
 * Draws a round task button and sizes it at 32 dp unless the parent forces otherwise. setStatus
 * and setProgress store their value and call invalidate. onDraw then paints a grey ring, a blue
 * arc for the clamped percentage, and a pause or play sign depending on the status.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round task button: a ring that fills with the task's progress around a pause sign while the
 * task runs (Starting) or a play sign while it does not (End).
 */
public class ButtonCircleProgressBar extends View {

    public enum Status {
        Starting, End
    }

    private static final int COLOR_RING = Color.parseColor("#E5E5E5");
    private static final int COLOR_PROGRESS = Color.parseColor("#3a97f6");
    /**
     * Used when the parent leaves the size open. With density 2 this gives 64 px.
     */
    private static final int DEFAULT_SIZE_DP = 32;

    /**
     * Starts as End, so a fresh button shows the play triangle with an empty ring.
     */
    private Status mStatus = Status.End;
    private int mProgress;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mPath = new Path();
    private final float mDensity;

    public ButtonCircleProgressBar(Context context) {
        this(context, null);
    }

    public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction; all dp sizes in measure and draw multiply by it.
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setStatus(Status status) {
        mStatus = status;
        invalidate();
    }

    /**
     * Percent done; values outside 0..100 (e.g. -1 while data is prepared) are drawn at the
     * nearest end.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 32 dp wish under AT_MOST if it fits and yields to an EXACTLY spec.
        // For example, an exact 48 px width wins over 64.
        int size = (int) (DEFAULT_SIZE_DP * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 2 * mDensity;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring is centred on the full view, but its radius comes from the padded area minus
        // one stroke width. With 64x64 px, no padding and density 2 this gives stroke 4 and radius
        // 28.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
        // If padding or a tiny size leaves no radius, nothing is drawn at all.
        if (radius <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(COLOR_RING);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // Clamping keeps the sweep between 0 and 360 degrees: -1 draws no arc and 150 draws a full
        // circle.
        int progress = Math.max(0, Math.min(100, mProgress));
        mPaint.setColor(COLOR_PROGRESS);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, which is 12 o'clock, and runs clockwise. A progress of 25
        // sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * progress / 100, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The glyph scales with the ring: a radius of 28 gives sign 11.2, so the glyph spans 22.4
        // px in height.
        float sign = radius * 0.4f;
        if (mStatus == Status.Starting) {
            // The pause bars are each sign*0.35 wide, about 3.9 px for radius 28. Their outer
            // edges sit at cx plus or minus sign*0.6.
            float bar = sign * 0.35f;
            canvas.drawRect(cx - sign * 0.6f, cy - sign, cx - sign * 0.6f + bar, cy + sign, mPaint);
            canvas.drawRect(cx + sign * 0.6f - bar, cy - sign, cx + sign * 0.6f, cy + sign, mPaint);
        } else {
            mPath.reset();
            // The play triangle's flat side is at cx-0.6*sign and its tip at cx+0.9*sign, shifted
            // right so it looks centred.
            mPath.moveTo(cx - sign * 0.6f, cy - sign);
            mPath.lineTo(cx + sign * 0.9f, cy);
            mPath.lineTo(cx - sign * 0.6f, cy + sign);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
