/*
 * Produces rounded-corner copies of bitmaps for Glide. The constructor converts the 4 dp radius to
 * pixels once. transform paints the source through a shader onto a bitmap of the same size. getId
 * gives Glide a cache key that carries the rounded pixel radius.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a thumbnail (4 dp). Used after CenterCrop.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final int RADIUS_DP = 4;

    private final float mRadius;

    public GlideRoundTransform(Context context) {
        super(context);
        // On a density 3 screen the radius is 12 px; on density 1.5 it is 6 px.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A pooled bitmap of this exact size is reused when one is free. The result keeps the
        // input's size, not outWidth and outHeight.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Different radii give different ids, so results cached at another density are not reused.
        // For example, 10.5 px is rounded to 11 in the key.
        return getClass().getName() + Math.round(mRadius);
    }
}
