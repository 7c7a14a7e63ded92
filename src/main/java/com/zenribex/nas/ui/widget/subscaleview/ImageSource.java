package com.zenribex.nas.ui.widget.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a SubsamplingScaleImageView shows: an image file (decoded by the view) or a bitmap.
 */
public final class ImageSource {

    private final Uri mUri;
    private final Bitmap mBitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        mUri = uri;
        mBitmap = bitmap;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri, null);
    }

    /**
     * The bitmap is shown as it is, so later drawing into it shows on the next redraw.
     */
    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }

    Uri getUri() {
        return mUri;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }
}
