package com.zenribex.nas.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Roots of the phone's storage: the primary (built-in) one and a removable card.
 */
public class SDCardUtil {

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The primary storage root, ending in "/", e.g. "/storage/emulated/0/".
     */
    public static String getPrimarySDCard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The root of a mounted removable card, without a trailing "/", or null when there is none.
     * It is read from the app's second external files folder
     * ("&lt;root&gt;/Android/data/&lt;package&gt;/files").
     */
    public static String getSlaveSDCard(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        int index = path.indexOf("/Android/data/");
        return index > 0 ? path.substring(0, index) : null;
    }

    /**
     * The card photos are kept on: the removable card when one is mounted, else the primary
     * storage. Never null.
     */
    public static String getSlaverSDCard(Context context) {
        String slave = getSlaveSDCard(context);
        return slave != null ? slave : getPrimarySDCard();
    }
}
