// Stand-in for TiffBitmapFactory (a native TIFF decoder): decodes what Android's BitmapFactory can.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class TiffBitmapFactory {

    /** Null when the platform decoder cannot read the file (most TIFFs). */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
