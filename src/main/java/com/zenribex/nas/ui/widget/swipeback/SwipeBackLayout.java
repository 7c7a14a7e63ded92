package com.zenribex.nas.ui.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets the user drag it away from one edge to leave: down from the
 * top edge or right from the left edge. The drag starts only where the content under the finger
 * cannot itself scroll that way. Let go past a quarter of the way and the listener is told (or the
 * activity finishes); otherwise the content springs back. The content is moved by its translation,
 * so a listener can animate it further from where it was let go.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP
    }

    public interface SwipeBackListener {
        /**
         * @param fractionAnchor how far the drag is toward the point where letting go leaves (0 to 1)
         * @param fractionScreen how far the drag is across the layout (0 to 1)
         */
        void onViewPositionChanged(View scrollChild, float fractionAnchor, float fractionScreen);

        /**
         * The content was let go past the finish point; the listener ends the activity, e.g. by
         * calling finishSwipeLayout.
         */
        void onViewBackFinish(View scrollChild, int dragOffset, float fractionScreen);
    }

    /**
     * The photo mode in which the page shows only the photo (ImagePagerActivity.FULL_PHOTO_MODE):
     * the dragged content then also shrinks, down to half its size.
     */
    private static final int FULL_PHOTO_MODE = 9000;
    private static final float FINISH_ANCHOR = 0.25f;
    private static final long SPRING_BACK_MS = 200;

    private DragEdge mDragEdge = DragEdge.TOP;
    private SwipeBackListener mListener;
    private boolean mEnablePullBack = true;
    private int mPhotoMode;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private float mOffset;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        mListener = listener;
    }

    public void setHandleEnablePullBack(boolean enable) {
        mEnablePullBack = enable;
    }

    public void setPhotoMode(int photoMode) {
        mPhotoMode = photoMode;
    }

    /**
     * Ends the activity that holds this layout, without a window animation.
     */
    public void finishSwipeLayout() {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnablePullBack || getContent() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = shouldStartDrag(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!mEnablePullBack || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = shouldStartDrag(ev);
                }
                if (mDragging) {
                    float offset = mDragEdge == DragEdge.TOP ? ev.getY() - mDownY : ev.getX() - mDownX;
                    moveContent(content, Math.max(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release(content);
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        boolean towardEdge = mDragEdge == DragEdge.TOP
                ? dy > mTouchSlop && dy > Math.abs(dx)
                : dx > mTouchSlop && dx > Math.abs(dy);
        View content = getContent();
        return towardEdge && !canScroll(content, (int) mDownX - content.getLeft(), (int) mDownY - content.getTop());
    }

    /**
     * Whether v or a view under the point (in v's coordinates) can scroll its content toward the
     * drag edge.
     */
    private boolean canScroll(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + group.getScrollX();
            int sy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && sx >= child.getLeft() && sx < child.getRight()
                        && sy >= child.getTop() && sy < child.getBottom()
                        && canScroll(child, sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        return mDragEdge == DragEdge.TOP ? v.canScrollVertically(-1) : v.canScrollHorizontally(-1);
    }

    private float range() {
        return mDragEdge == DragEdge.TOP ? getHeight() : getWidth();
    }

    private void moveContent(View content, float offset) {
        mOffset = offset;
        float fractionScreen = range() > 0 ? Math.min(1f, offset / range()) : 0f;
        if (mDragEdge == DragEdge.TOP) {
            content.setTranslationY(offset);
        } else {
            content.setTranslationX(offset);
        }
        float scale = mPhotoMode == FULL_PHOTO_MODE ? 1f - fractionScreen / 2 : 1f;
        content.setScaleX(scale);
        content.setScaleY(scale);
        if (mListener != null) {
            mListener.onViewPositionChanged(content, Math.min(1f, fractionScreen / FINISH_ANCHOR), fractionScreen);
        }
    }

    private void release(View content) {
        float fractionScreen = range() > 0 ? Math.min(1f, mOffset / range()) : 0f;
        if (fractionScreen >= FINISH_ANCHOR) {
            if (mListener != null) {
                mListener.onViewBackFinish(content, (int) mOffset, fractionScreen);
            } else {
                finishSwipeLayout();
            }
        } else {
            mOffset = 0;
            content.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f)
                    .setDuration(SPRING_BACK_MS).start();
        }
    }
}
