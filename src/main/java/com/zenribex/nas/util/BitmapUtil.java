package com.zenribex.nas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large pictures at a reduced size.
 */
public class BitmapUtil {

    /**
     * Decodes the file so that its longer side is at most maxSize pixels, keeping the aspect
     * ratio. A picture already within maxSize is decoded as it is. The bitmap is mutable: callers
     * draw on it. Returns null if the file cannot be decoded.
     */
    public static Bitmap createScaleBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }

        // Power-of-two subsampling first, so the full-size picture is never held in memory.
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) decodedLong;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        if (!scaled.isMutable()) {
            Bitmap mutable = scaled.copy(Bitmap.Config.ARGB_8888, true);
            scaled.recycle();
            scaled = mutable;
        }
        return scaled;
    }
}
