package com.zenribex.nas.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenribex.appupgrade.core.Controller;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Local file helpers: type icons and texts, MIME types, content Uris, copying and sorting.
 */
public class FileUtil {

    /** The app's external cache folder, or its internal one when external storage is unavailable. */
    public static File cacheDir() {
        File dir = App.getInstance().getExternalCacheDir();
        return dir != null ? dir : App.getInstance().getCacheDir();
    }

    /**
     * path with the folder dir cut from its front, e.g. "/a/b/c" below "/a/b" gives "/c". A path
     * that does not start with dir has every occurrence of dir removed.
     */
    public static String pathBelow(String path, String dir) {
        return path.startsWith(dir) ? path.substring(dir.length()) : path.replace(dir, "");
    }

    public static int getFileLogo(DMFile file) {
        if (file.isDir) {
            return R.drawable.icon_folder;
        }
        DMFileCategoryType type = file.mType != null ? file.mType : DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
        return getLogoByType(type);
    }

    public static int getFileLogo(String name) {
        return getLogoByType(DMFileTypeUtil.getFileCategoryTypeByName(name));
    }

    private static int getLogoByType(DMFileCategoryType type) {
        switch (type) {
            case E_DIR_CATEGORY:
                return R.drawable.icon_folder;
            case E_PICTURE_CATEGORY:
                return R.drawable.icon_pic;
            case E_VIDEO_CATEGORY:
                return R.drawable.icon_video;
            case E_MUSIC_CATEGORY:
                return R.drawable.icon_music;
            default:
                return R.drawable.icon_unknown;
        }
    }

    /**
     * The file's kind as shown in the details dialog, e.g. "Folder" or "Picture".
     */
    public static String getFileTypeString(DMFile file) {
        return App.getInstance().getString(getFileTypeRes(file));
    }

    private static int getFileTypeRes(DMFile file) {
        if (file.isDir) {
            return R.string.DM_File_Type_Folder;
        }
        DMFileCategoryType type = file.mType != null ? file.mType : DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
        switch (type) {
            case E_DIR_CATEGORY:
                return R.string.DM_File_Type_Folder;
            case E_PICTURE_CATEGORY:
                return R.string.DM_File_Type_Picture;
            case E_VIDEO_CATEGORY:
                return R.string.DM_File_Type_Video;
            case E_MUSIC_CATEGORY:
                return R.string.DM_File_Type_Music;
            case E_BOOK_CATEGORY:
                return R.string.DM_File_Type_Document;
            case E_SOFTWARE_CATEGORY:
            case E_APPLICATION_CATEGORY:
                return R.string.DM_File_Type_App;
            case E_ZIP_CATEGORY:
                return R.string.DM_File_Type_Archive;
            case E_TORRENT_CATEGORY:
                return R.string.DM_File_Type_Torrent;
            case E_EXE_CATEGORY:
                return R.string.DM_File_Type_Program;
            default:
                return R.string.DM_File_Type_Other;
        }
    }

    /**
     * MIME type from the extension of a name or path; unknown extensions fall back to the media
     * family ("image/", "video/" or "audio/" with any subtype) or to any type.
     */
    public static String getMIMEType(String name) {
        String ext = "";
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            ext = name.substring(dot + 1).toLowerCase(Locale.US);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime;
        }
        switch (DMFileTypeUtil.getFileCategoryTypeByName(name)) {
            case E_PICTURE_CATEGORY:
                return "image/*";
            case E_VIDEO_CATEGORY:
                return "video/*";
            case E_MUSIC_CATEGORY:
                return "audio/*";
            default:
                return "*/*";
        }
    }

    /**
     * A Uri other apps may read: the app's FileProvider from Android 7 on (the read grant is added
     * to the intent), a file Uri before.
     */
    public static Uri getConfigUir(Context context, File file, Intent intent) {
        return Controller.getConfigUir(context, file, intent);
    }

    /**
     * Opens a phone file with an app the user picks.
     */
    public static void thirdPartOpen(Context context, DMFile file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = getConfigUir(context, new File(file.mPath), intent);
        intent.setDataAndType(uri, getMIMEType(file.mName));
        try {
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The last path segment: "/a/b/c.jpg" gives "c.jpg" and "/a/b/" gives "b".
     */
    public static String getFileNameFromPath(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * Copies src over dst, creating dst's folder. Returns false if anything fails.
     */
    public static boolean copyFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file system path behind a Uri: a file Uri's own path, or the media store's data column
     * for a content Uri. Without such a column the Uri's path is returned, which then names no
     * local file.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        return path != null ? path : uri.getPath();
    }

    /**
     * The display name a content provider gives, or the Uri's last path segment.
     */
    public static String getNameFromUri(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * One column of a content Uri's row, or null for other Uris and for missing values.
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A file of that name in the app's external pictures folder, the folder being created if
     * needed.
     */
    public static File createImageFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Folders first, then files, each by name ignoring case.
     */
    public static void sortFileListByName(List<? extends DMFile> files) {
        Collections.sort(files, new Comparator<DMFile>() {
            @Override
            public int compare(DMFile f1, DMFile f2) {
                if (f1.isDir != f2.isDir) {
                    return f1.isDir ? -1 : 1;
                }
                String n1 = f1.mName == null ? "" : f1.mName;
                String n2 = f2.mName == null ? "" : f2.mName;
                return n1.compareToIgnoreCase(n2);
            }
        });
    }

    /**
     * Newest modification time first.
     */
    public static void sortFileListByTime(List<? extends DMFile> files) {
        Collections.sort(files, new Comparator<DMFile>() {
            @Override
            public int compare(DMFile f1, DMFile f2) {
                return Long.compare(f2.mLastModify, f1.mLastModify);
            }
        });
    }
}
