/*
 * Lays out depth x depth GestureLockView children from an adapter, follows one touch stroke over
 * them and judges it. setAdapter must run first: it fixes depth, gap, correct gesture and
 * boundary, and adds the children, whose child index is their block id. onMeasure sizes the blocks
 * and onLayout centres the grid; the centre helpers reuse that geometry for hit testing and line
 * drawing. onTouchEvent feeds pick on down and move and finishGesture on up, each setting child
 * states, and dispatchDraw joins the picked centres over the children.
 */
package com.zenribex.nas.ui.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of depth x depth blocks on which a pattern is drawn with one stroke. Block ids run
 * row by row from 0. Each block can be picked once per stroke. When the finger lifts, the picked
 * ids are compared with the adapter's correct gesture. In mode 0 (unlock) a wrong pattern turns
 * red and counts toward the unmatched boundary; in mode 1 (set a pattern) it stays as drawn. The
 * pattern stays on screen until clear() or the next stroke.
 */
public class GestureLock extends ViewGroup {

    public interface GestureLockAdapter {
        int getDepth();

        int[] getCorrectGestures();

        /**
         * Number of wrong patterns after which onUnmatchedExceedBoundary is called.
         */
        int getUnmatchedBoundary();

        /**
         * Pixels between neighbouring blocks; a negative gap lets the blocks' areas overlap.
         */
        int getBlockGapSize();

        GestureLockView getGestureLockViewInstance(Context context, int position);
    }

    public interface OnGestureEventListener {
        void onBlockSelected(int position);

        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();
    }

    /**
     * Any mode other than 0 skips the red marking and the unmatched count, but finishGesture still
     * reports whether the stroke matched.
     */
    private static final int MODE_NORMAL = 0;
    private static final int LINE_COLOR = Color.parseColor("#3a97f6");
    private static final int LINE_COLOR_ERROR = Color.parseColor("#F5483B");
    /**
     * A block is hit within this share of its half side from its centre, and never beyond half
     * the distance to its neighbour.
     */
    private static final float HIT_RATIO = 0.6f;

    private GestureLockAdapter mAdapter;
    private OnGestureEventListener mListener;
    private int mMode = MODE_NORMAL;
    private boolean mTouchable = true;

    private int mDepth;
    /**
     * Empty until setAdapter, and an adapter returning null keeps it empty; since a stroke with no
     * picks is ignored, no drawn pattern then matches.
     */
    private int[] mCorrectGestures = new int[0];
    private int mUnmatchedBoundary;
    private int mGap;
    private int mBlockSize;
    /**
     * Counts wrong patterns in mode 0 since the last setAdapter; a matching pattern does not reset
     * it.
     */
    private int mUnmatchedCount;

    /**
     * Picked block ids in stroke order, with no duplicates; this order is what is compared and
     * what the lines follow.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    /**
     * True from down until up or cancel; only then does dispatchDraw add the line out to the
     * finger.
     */
    private boolean mTouching;
    private boolean mError;
    private float mTouchX;
    private float mTouchY;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLock(Context context) {
        this(context, null);
    }

    public GestureLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        // A 3 dp line, which is 6 px at density 2.
        mLinePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 0 checks the pattern against the correct gesture, 1 takes a new pattern.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public void setOnGestureEventListener(OnGestureEventListener listener) {
        mListener = listener;
    }

    public void setAdapter(GestureLockAdapter adapter) {
        mAdapter = adapter;
        // Old blocks and all pattern state are dropped, so a new depth starts from nothing.
        removeAllViews();
        mSelected.clear();
        mUnmatchedCount = 0;
        mError = false;
        mDepth = adapter.getDepth();
        int[] correct = adapter.getCorrectGestures();
        mCorrectGestures = correct != null ? correct : new int[0];
        mUnmatchedBoundary = adapter.getUnmatchedBoundary();
        mGap = adapter.getBlockGapSize();
        // Child index equals block id; clear, pick and finishGesture cast children to
        // GestureLockView.
        for (int i = 0; i < mDepth * mDepth; i++) {
            addView(adapter.getGestureLockViewInstance(getContext(), i));
        }
        // Block size depends on depth and gap, so the view must be measured again.
        requestLayout();
    }

    /**
     * Removes the drawn pattern.
     */
    public void clear() {
        mSelected.clear();
        mError = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((GestureLockView) getChildAt(i)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_NORMAL);
        }
        // The lines are drawn in dispatchDraw, so the view is redrawn to drop them.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is square: width 900 with AT_MOST 1200 gives 900 x 900.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec)) : width);
        setMeasuredDimension(width, height);
        int side = Math.min(width, height);
        // Example: side 900, depth 3, gap 30 gives (900 - 60) / 3 = 280 px per block; a gap too
        // large for the side gives 0.
        mBlockSize = mDepth > 0 ? Math.max(0, (side - mGap * (mDepth - 1)) / mDepth) : 0;
        int spec = MeasureSpec.makeMeasureSpec(mBlockSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Ids run row by row: with depth 3, id 5 is row 1, column 2.
            int left = blockLeft(i % mDepth);
            int top = blockTop(i / mDepth);
            getChildAt(i).layout(left, top, left + mBlockSize, top + mBlockSize);
        }
    }

    private int gridSide() {
        // Span of the whole grid: 280 * 3 + 30 * 2 = 900 for the example above.
        return mBlockSize * mDepth + mGap * (mDepth - 1);
    }

    private int blockLeft(int column) {
        // Centres the grid: a 900 px grid in a 1000 px wide view puts column 0 at 50 and column 1
        // at 360.
        return (getWidth() - gridSide()) / 2 + column * (mBlockSize + mGap);
    }

    private int blockTop(int row) {
        return (getHeight() - gridSide()) / 2 + row * (mBlockSize + mGap);
    }

    private float centerX(int id) {
        return blockLeft(id % mDepth) + mBlockSize / 2f;
    }

    private float centerY(int id) {
        return blockTop(id / mDepth) + mBlockSize / 2f;
    }

    private int blockAt(float x, float y) {
        // With block 280 and gap 30, reach is min(84, 155) = 84 px; with gap -200 it is min(84,
        // 40) = 40, so the hit circles of overlapping blocks meet at most at one point.
        float reach = Math.min(mBlockSize / 2f * HIT_RATIO, (mBlockSize + mGap) / 2f);
        for (int id = 0; id < getChildCount(); id++) {
            float dx = x - centerX(id);
            float dy = y - centerY(id);
            // Squared distances spare a square root; where two circles meet, the lower id wins.
            if (dx * dx + dy * dy <= reach * reach) {
                return id;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the parent; returning true below is what brings this
        // view the move and up events of the stroke.
        if (!mTouchable || mAdapter == null || getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the previous pattern, including its red error state.
                clear();
                mTouching = true;
                // Keeps a scrolling parent from taking the stroke over.
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mTouching = false;
                finishGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                // A cancelled stroke is dropped with no gesture event and no count.
                clear();
                break;
            default:
                break;
        }
        // The finger position of every event feeds the trailing line in dispatchDraw.
        mTouchX = event.getX();
        mTouchY = event.getY();
        invalidate();
        return true;
    }

    private void pick(float x, float y) {
        int id = blockAt(x, y);
        // A block already picked is skipped, so crossing it again adds nothing.
        if (id >= 0 && !mSelected.contains(id)) {
            mSelected.add(id);
            ((GestureLockView) getChildAt(id)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_SELECTED);
            if (mListener != null) {
                mListener.onBlockSelected(id);
            }
        }
    }

    private void finishGesture() {
        // A stroke that picked no block is no gesture.
        if (mSelected.isEmpty()) {
            return;
        }
        // Length and order must both agree: with correct {0, 4, 8}, the stroke 0, 4 fails on
        // length and 8, 4, 0 on the first id.
        boolean matched = mSelected.size() == mCorrectGestures.length;
        for (int i = 0; matched && i < mCorrectGestures.length; i++) {
            matched = mSelected.get(i) == mCorrectGestures[i];
        }
        if (mMode == MODE_NORMAL && !matched) {
            mError = true;
            for (int id : mSelected) {
                ((GestureLockView) getChildAt(id)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_ERROR);
            }
            mUnmatchedCount++;
            // Uses >=, so with boundary 3 the third and every later wrong pattern call the
            // listener, before onGestureEvent.
            if (mUnmatchedCount >= mUnmatchedBoundary && mListener != null) {
                mListener.onUnmatchedExceedBoundary();
            }
        }
        if (mListener != null) {
            // Called in both modes, after any boundary callback.
            mListener.onGestureEvent(matched);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines lie over the blocks.
        super.dispatchDraw(canvas);
        if (mSelected.isEmpty()) {
            return;
        }
        mLinePaint.setColor(mError ? LINE_COLOR_ERROR : LINE_COLOR);
        // Joins the centres of consecutive picks; a single pick draws no segment.
        for (int i = 1; i < mSelected.size(); i++) {
            canvas.drawLine(centerX(mSelected.get(i - 1)), centerY(mSelected.get(i - 1)),
                    centerX(mSelected.get(i)), centerY(mSelected.get(i)), mLinePaint);
        }
        if (mTouching) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
        }
    }
}
