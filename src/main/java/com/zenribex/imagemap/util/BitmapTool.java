package com.zenribex.imagemap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTool {

    /**
     * Decodes an image file subsampled to about the requested size, then scales it down so that it
     * fits within reqWidth x reqHeight, keeping its proportions. Returns null if the file cannot be
     * decoded.
     *
     * @param minSampleSize the smallest subsampling factor to use (1 = full resolution allowed)
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, int minSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // The largest power of two that keeps both sides at least as large as requested.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = Math.max(sampleSize, minSampleSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
