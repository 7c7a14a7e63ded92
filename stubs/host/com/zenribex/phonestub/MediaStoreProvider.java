// Stands in for the phone's media store (Android's MediaProvider at content://media), which the Robolectric host lacks.
package com.zenribex.phonestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The media store of the phone: every picture, video and audio file on the external storage, found
 * by its extension as the media scanner would, read again on each query. Answers queries on
 * content://media/external/{images,video,audio}/media (and .../file) with no selection, sorted by
 * "column asc|desc", and single rows by id. Rows carry _id, _data, _display_name, _size,
 * mime_type, date_modified, date_added, title, bucket_id and bucket_display_name.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "mime_type", "date_modified",
            "date_added", "title", "bucket_id", "bucket_display_name"};
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"}) {
            TYPES.put(ext, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        }
        // Video and audio types are built as prefix plus extension, so mkv gives video/mkv and mp3
        // gives audio/mp3, where the platform's media store gives video/x-matroska and audio/mpeg.
        for (String ext : new String[]{"mp4", "3gp", "mkv", "avi", "mov", "webm"}) {
            TYPES.put(ext, "video/" + ext);
        }
        for (String ext : new String[]{"mp3", "m4a", "aac", "wav", "flac", "ogg", "amr"}) {
            TYPES.put(ext, "audio/" + ext);
        }
    }

    private static Object installedFor;

    /** Ids handed out per path, so a row keeps its id between queries. */
    private final Map<String, Long> ids = new HashMap<>();

    /** Registers the media store with the host's content resolver (once per test). */
    public static void install() {
        // Each test has its own application (and resolver): the store is registered once for it.
        if (installedFor != RuntimeEnvironment.getApplication()) {
            installedFor = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any selection is refused here, while the platform's media store applies it as an SQL
        // WHERE clause.
        if (selection != null) {
            throw new UnsupportedOperationException("selection not supported: " + selection);
        }
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        long onlyId = -1;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            onlyId = ContentUris.parseId(uri);
        }
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), kind, files);
        List<Object[]> rows = new ArrayList<>();
        for (File f : files) {
            Object[] row = row(f);
            if (onlyId < 0 || (Long) row[0] == onlyId) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int at = Arrays.asList(COLUMNS).indexOf(columns[i]);
                if (at < 0) {
                    throw new IllegalArgumentException("no column " + columns[i]);
                }
                out[i] = row[at];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    private static void scan(File dir, String kind, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                scan(f, kind, out);
            } else if (matches(f.getName(), kind)) {
                out.add(f);
            }
        }
    }

    private static boolean matches(String name, String kind) {
        String type = TYPES.get(extension(name));
        switch (kind) {
            case "images":
                return type != null && type.startsWith("image/");
            case "video":
                return type != null && type.startsWith("video/");
            case "audio":
                return type != null && type.startsWith("audio/");
            case "file":
                return true;
            default:
                throw new IllegalArgumentException("unknown media table " + kind);
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private synchronized Object[] row(File f) {
        String path = f.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            // Ids count from 1 in the order this provider instance first meets each path, unlike
            // the platform's store, whose ids are its database row ids.
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        String name = f.getName();
        String parent = f.getParentFile().getAbsolutePath();
        int dot = name.lastIndexOf('.');
        return new Object[]{id, path, name, f.length(), TYPES.get(extension(name)), f.lastModified() / 1000,
                f.lastModified() / 1000, dot < 0 ? name : name.substring(0, dot),
                (long) parent.toLowerCase(Locale.ROOT).hashCode(), f.getParentFile().getName()};
    }

    /** Sorts by "column [asc|desc]" (one column), as the store's SQL ORDER BY would. */
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        // Only one column with an optional direction is accepted, where the platform's store hands
        // any SQL ORDER BY to its database.
        String[] parts = sortOrder.trim().split("\\s+");
        final int at = Arrays.asList(COLUMNS).indexOf(parts[0]);
        if (at < 0 || parts.length > 2) {
            throw new IllegalArgumentException("unsupported sort order " + sortOrder);
        }
        Comparator<Object[]> byColumn = new Comparator<Object[]>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Object[] a, Object[] b) {
                return ((Comparable<Object>) a[at]).compareTo(b[at]);
            }
        };
        Collections.sort(rows, parts.length == 2 && parts[1].equalsIgnoreCase("desc") ? Collections.reverseOrder(byColumn) : byColumn);
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every uri, where the platform's store returns the MIME type of the
        // collection or item.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store is read from the storage");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store is read from the storage");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store is read from the storage");
    }
}
