package com.minolix.aodplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class FileUtil {

    /** The part after the last '/', with any query string the path carries. */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Undoes URL encoding (%XX); '+' stays as it is. */
    public static String decode(String name) {
        return Uri.decode(name);
    }

    /**
     * The singer of a file named "Singer - Title.mp3", or "" for a name without " - ".
     */
    public static String getSingerNameByPath(String path) {
        String name = decode(getFileNameFromPath(path));
        int separator = name.indexOf(" - ");
        return separator > 0 ? name.substring(0, separator).trim() : "";
    }

    /**
     * The cover picture embedded in a local music file (a path or a file:// URI), or null if it
     * has none or cannot be read.
     */
    public static Bitmap createAlbumArt(Context context, String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(filePath));
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
