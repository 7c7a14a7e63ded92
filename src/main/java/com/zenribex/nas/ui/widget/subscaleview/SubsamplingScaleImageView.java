/*
 * Keeps a bitmap plus a view transform, a scale and the screen position of the image's top-left
 * corner, and draws the bitmap through a matrix built from them. setImage either takes a bitmap at
 * once or starts a background decode, whose result is kept only if its source is still the current
 * one. Pinches and double taps go through zoomTo and drags through onScroll. Each first applies
 * any pending reset to the minimum scale, then changes the transform, clamps it with fitToBounds
 * and tells the listener. A reset is requested by any change of image, orientation, minimum scale
 * type or view size, and is carried out by the first draw or gesture that finds the view ready.
 */
package com.zenribex.nas.ui.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image file or a bitmap that can be zoomed with two fingers or a double tap and moved
 * with one finger. Large files are decoded at a reduced size. Scales are screen pixels per pixel
 * of the source image, after the orientation is applied.
 */
public class SubsamplingScaleImageView extends View {

    /**
     * Minimum scale type: the whole image fits inside the view. With any other type the minimum is
     * the value of setMinScale.
     */
    private static final int SCALE_TYPE_CENTER_INSIDE = 1;

    /**
     * Origins passed to OnStateChangedListener.
     */
    private static final int ORIGIN_TOUCH = 2;
    private static final int ORIGIN_DOUBLE_TAP_ZOOM = 4;

    /**
     * Longest side of the decoded bitmap of a file.
     */
    private static final int MAX_DECODED_SIDE = 2048;

    /**
     * onScaleChanged gets the scale after clamping, and is called after each zoomTo on a ready
     * view even if the clamped scale did not change.
     */
    public interface OnStateChangedListener {
        void onScaleChanged(float newScale, int origin);

        /**
         * newCenter is the source point shown at the middle of the view, in oriented source
         * pixels.
         */
        void onCenterChanged(PointF newCenter, int origin);
    }

    public interface SingleTapConfirmedListener {
        void onSingleTapConfirmed();
    }

    /**
     * For a decoded file this can be smaller than mSourceWidth by mSourceHeight; the draw matrix
     * scales it back up.
     */
    private Bitmap mBitmap;
    private ImageSource mSource;
    private int mSourceWidth;
    private int mSourceHeight;
    /**
     * setOrientation keeps this in the range 0 to 359.
     */
    private int mOrientation;

    private int mMinimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float mMinScale = 1f;
    private float mMaxScale = 2f;
    private float mDoubleTapZoomScale = 1f;

    /**
     * A point p of the oriented source shows on screen at p * mScale + mTranslate. mScale is 0
     * until the first reset.
     */
    private float mScale;
    private float mTranslateX;
    private float mTranslateY;
    /**
     * Set wherever the fit must be recomputed, and cleared only in resetIfNeeded, which needs a
     * ready view.
     */
    private boolean mNeedsReset = true;

    private OnStateChangedListener mOnStateChangedListener;
    private SingleTapConfirmedListener mSingleTapConfirmedListener;

    /**
     * Rebuilt from scratch on each draw and reused to avoid allocation.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so multiplying it into
                // the current scale accumulates the pinch.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), ORIGIN_TOUCH);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent return true, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch this detector also reports moves; they are ignored so that only
                // the scale detector moves the image.
                if (!isReady() || mScaleDetector.isInProgress()) {
                    return false;
                }
                resetIfNeeded();
                // distanceX is the previous minus the current position, so subtracting it makes
                // the image follow the finger.
                mTranslateX -= distanceX;
                mTranslateY -= distanceY;
                fitToBounds();
                notifyCenterChanged(ORIGIN_TOUCH);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapConfirmedListener != null) {
                    mSingleTapConfirmedListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isReady()) {
                    return false;
                }
                resetIfNeeded();
                // The target is never below the minimum. With min 0.5 and double tap 1, a tap at
                // 0.5 zooms to 1, and a tap at 1 (not below 0.9) zooms back to 0.5.
                float target = Math.max(mDoubleTapZoomScale, minScale());
                // Zooms in to the double tap scale, or back out when already there.
                zoomTo(mScale < target * 0.9f ? target : minScale(), e.getX(), e.getY(), ORIGIN_DOUBLE_TAP_ZOOM);
                return true;
            }
        });
    }

    public void setImage(ImageSource imageSource) {
        // Recorded first so that a DecodeTask still running for an older source discards its
        // result.
        mSource = imageSource;
        mNeedsReset = true;
        if (imageSource.getBitmap() != null) {
            mBitmap = imageSource.getBitmap();
            mSourceWidth = mBitmap.getWidth();
            mSourceHeight = mBitmap.getHeight();
            invalidate();
        } else {
            mBitmap = null;
            invalidate();
            // Until the decode finishes mBitmap is null, so isReady is false, nothing is drawn and
            // gestures are ignored.
            new DecodeTask(imageSource).execute();
        }
    }

    /**
     * Rotation of the image in degrees clockwise: 0, 90, 180 or 270.
     */
    public void setOrientation(int degrees) {
        // Normalises any integer: -90 becomes 270 and 450 becomes 90.
        mOrientation = ((degrees % 360) + 360) % 360;
        mNeedsReset = true;
        invalidate();
    }

    public void setMinimumScaleType(int scaleType) {
        mMinimumScaleType = scaleType;
        mNeedsReset = true;
        invalidate();
    }

    /**
     * Read only when the minimum scale type is not SCALE_TYPE_CENTER_INSIDE. No reset is
     * requested, so the value applies from the next clamp.
     */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float doubleTapZoomScale) {
        mDoubleTapZoomScale = doubleTapZoomScale;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnSingleTapConfirmedListener(SingleTapConfirmedListener listener) {
        mSingleTapConfirmedListener = listener;
    }

    private int orientedWidth() {
        // A 90 or 270 degree rotation swaps the sides the image takes on screen.
        return mOrientation == 90 || mOrientation == 270 ? mSourceHeight : mSourceWidth;
    }

    private int orientedHeight() {
        return mOrientation == 90 || mOrientation == 270 ? mSourceWidth : mSourceHeight;
    }

    private float minScale() {
        if (mMinimumScaleType == SCALE_TYPE_CENTER_INSIDE) {
            // The smaller ratio makes both sides fit. A 1080x1920 view with a 4000x3000 image
            // gives min(0.27, 0.64) = 0.27. It divides by the source size, so it is only reached
            // after isReady has checked that size.
            return Math.min(getWidth() / (float) orientedWidth(), getHeight() / (float) orientedHeight());
        }
        return mMinScale;
    }

    private float maxScale() {
        // Keeps the clamp range non-empty: with mMaxScale 2 and a fit of 2.5, both limits are 2.5.
        return Math.max(mMaxScale, minScale());
    }

    private boolean isReady() {
        return mBitmap != null && mSourceWidth > 0 && mSourceHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new fit needs the new size and an image, so it is deferred to the next draw or
        // gesture.
        mNeedsReset = true;
    }

    private void resetIfNeeded() {
        if (mNeedsReset) {
            // At a center-inside minimum both sides fit the view, so fitToBounds centres the image
            // on both axes.
            mScale = minScale();
            fitToBounds();
            mNeedsReset = false;
        }
    }

    private void zoomTo(float scale, float focusX, float focusY, int origin) {
        if (!isReady()) {
            return;
        }
        // Required before the division below, where mScale would otherwise still be 0.
        resetIfNeeded();
        float newScale = Math.max(minScale(), Math.min(maxScale(), scale));
        // The source point under the focus stays under it.
        mTranslateX = focusX - (focusX - mTranslateX) * newScale / mScale;
        // Example: scale 1 to 2, focus 500, translate 100. Source 400 is under the focus, the new
        // translate is 500 - 400 * 2 = -300, and 400 * 2 - 300 = 500.
        mTranslateY = focusY - (focusY - mTranslateY) * newScale / mScale;
        mScale = newScale;
        // Near an edge this clamp may shift the image, so the focus point is kept only where the
        // bounds allow it.
        fitToBounds();
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onScaleChanged(mScale, origin);
        }
        notifyCenterChanged(origin);
        invalidate();
    }

    /**
     * Centres an axis on which the image is smaller than the view, and keeps the view covered on
     * an axis on which it is larger.
     */
    private void fitToBounds() {
        // Example: view width 1080. An image 2000 wide gives a translate clamped to the range -920
        // to 0; one 800 wide gives 140.
        float width = orientedWidth() * mScale;
        float height = orientedHeight() * mScale;
        mTranslateX = width <= getWidth() ? (getWidth() - width) / 2
                : Math.max(getWidth() - width, Math.min(0, mTranslateX));
        mTranslateY = height <= getHeight() ? (getHeight() - height) / 2
                : Math.max(getHeight() - height, Math.min(0, mTranslateY));
    }

    private void notifyCenterChanged(int origin) {
        if (mOnStateChangedListener != null) {
            // Inverts the screen mapping for the view's midpoint.
            mOnStateChangedListener.onCenterChanged(new PointF((getWidth() / 2f - mTranslateX) / mScale,
                    (getHeight() / 2f - mTranslateY) / mScale), origin);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports nothing scrollable before the first reset, so a container such as
        // SwipeBackLayout can take the drag.
        if (!isReady() || mNeedsReset) {
            return false;
        }
        // A negative direction asks whether content is hidden past the left edge; a positive one
        // asks whether it is hidden past the right edge.
        return direction < 0 ? mTranslateX < 0 : mTranslateX + orientedWidth() * mScale > getWidth();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!isReady() || mNeedsReset) {
            return false;
        }
        return direction < 0 ? mTranslateY < 0 : mTranslateY + orientedHeight() * mScale > getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            // A pinch belongs to the image, not to a pager or swipe layout around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector runs first, so isInProgress is already current when the gesture
        // detector's onScroll checks it.
        boolean handled = mScaleDetector.onTouchEvent(event);
        // The gesture detector is called before the ||, so it sees every event even when the scale
        // detector handled it.
        handled = mGestureDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        resetIfNeeded();
        mMatrix.reset();
        // Scales the decoded bitmap up to the full source size: a 4000 wide file decoded at 1000
        // gives a factor of 4.
        mMatrix.postScale(mSourceWidth / (float) mBitmap.getWidth(), mSourceHeight / (float) mBitmap.getHeight());
        mMatrix.postRotate(mOrientation);
        if (mOrientation == 90) {
            // A clockwise rotation about the origin moves a W by H image to x from -H to 0;
            // shifting by H returns it to positive coordinates. The 180 and 270 cases shift back
            // in the same way.
            mMatrix.postTranslate(mSourceHeight, 0);
        } else if (mOrientation == 180) {
            mMatrix.postTranslate(mSourceWidth, mSourceHeight);
        } else if (mOrientation == 270) {
            mMatrix.postTranslate(0, mSourceWidth);
        }
        mMatrix.postScale(mScale, mScale);
        // Scale is applied before translation, matching the mapping p * mScale + mTranslate used
        // by zoomTo and fitToBounds.
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    /**
     * Decodes a file off the main thread, at a size whose longest side is at most
     * MAX_DECODED_SIDE, keeping the file's full size as the source size.
     */
    private class DecodeTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageSource source;
        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        private int width;
        private int height;

        DecodeTask(ImageSource source) {
            this.source = source;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Uri uri = source.getUri();
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(in, null, bounds);
                } finally {
                    in.close();
                }
                // The file's full size, kept as the source size even though a smaller bitmap is
                // decoded.
                width = bounds.outWidth;
                height = bounds.outHeight;
                if (width <= 0 || height <= 0) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Doubles the sample size until the long side fits. For 6000: 6000 and 3000 exceed
                // 2048, 1500 does not, so the sample size is 4.
                while (Math.max(width, height) / options.inSampleSize > MAX_DECODED_SIDE) {
                    options.inSampleSize *= 2;
                }
                in = getContext().getContentResolver().openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A null result is dropped in onPostExecute, and the view stays blank.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A newer setImage call has replaced this source.
            if (source != mSource || bitmap == null) {
                return;
            }
            mBitmap = bitmap;
            mSourceWidth = width;
            mSourceHeight = height;
            // The image size has changed, so the next draw recomputes the fit.
            mNeedsReset = true;
            invalidate();
        }
    }
}
