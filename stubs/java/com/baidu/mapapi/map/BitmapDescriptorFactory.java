// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker pictures from bitmaps.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    /**
     * Copies the bitmap, since callers hand over bitmaps that their image loader recycles later.
     * A null bitmap gives no descriptor.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false));
    }
}
