/*
 * Holds one block's state for GestureLock and redraws only when the state changes, leaving the
 * look of each state to doDraw.
 */
package com.zenribex.nas.ui.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * One block of a GestureLock. GestureLock sets its state; subclasses draw each state.
 */
public abstract class GestureLockView extends View {

    public enum LockerState {
        LOCKER_STATE_NORMAL, LOCKER_STATE_SELECTED, LOCKER_STATE_ERROR
    }

    private LockerState mState = LockerState.LOCKER_STATE_NORMAL;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-private, so only this package, such as GestureLock, sets the state; setting the same
     * state again causes no redraw.
     */
    void setLockerState(LockerState state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    LockerState getLockerState() {
        return mState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(mState, canvas);
    }

    /**
     * Called from every onDraw with the current state.
     */
    protected abstract void doDraw(LockerState state, Canvas canvas);
}
