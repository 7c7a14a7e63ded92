package com.zenribex.nas.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * File name parts, readable sizes and picture orientation.
 */
public class FileInfoUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * "value unit" with one space between them, e.g. 0 gives "0 B", 1536 gives "1.5 KB" and
     * 10737418240 gives "10 GB". Values below 1024, negative ones included, stay in bytes, so -1
     * gives "-1 B". Up to two decimals, with a '.' separator in every locale.
     */
    public static String getLegibilityFileSize(long size) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + UNITS[unit];
    }

    /**
     * The name without its extension: "a.txt" gives "a", "a" stays "a", ".hidden" stays ".hidden".
     */
    public static String mainName(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return name;
        }
        return name.substring(0, dot);
    }

    /**
     * The text after the last dot, or "" when there is none: "a.tar.gz" gives "gz".
     */
    public static String extension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * A usable file or folder name: not "." or "..", at most 255 characters, none of \ / : * ? " <
     * > | and no control characters.
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.length() == 0 || name.length() > 255) {
            return false;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        return !name.matches(".*[\\\\/:*?\"<>|\\p{Cntrl}].*");
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the picture's EXIF orientation
     * asks for. Pictures without EXIF data, or unreadable ones, give 0.
     */
    public static int exifRotateAngle(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
