// Stands in for the NAS box's storage behind libDMCSdk: buckets as folders of its disk folder, with lists, file operations, recycle bin, search and photo views.
package com.zenribex.nasstub;

import android.media.ExifInterface;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMAlbumInfo;
import com.zenribex.dmcsdk.model.DMAlbumPage;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMFileWithGps;
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMImageInfo;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPage;
import com.zenribex.dmcsdk.model.DMRecycleBinPageResult;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.dmcsdk.model.DMUserSpaceResult;
import com.zenribex.dmcsdk.model.DateInfo;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A file is (bucket, path): the public bucket is <disk>/public, a user's space <disk>/users/<id>,
 * the user's hidden space <disk>/.hide/<id> (after its login), USB disks <disk>/.usb/<name>. Paths
 * start with "/", except in the USB bucket, where they start with the disk's name ("usb1/a.jpg").
 * Names starting with "." are never listed.
 */
final class NasFiles {
    private static final long DAY = 24L * 3600 * 1000;
    /** Deleted files stay this long in the recycle bin. */
    private static final long RECYCLE_KEEP = 15 * DAY;

    private final NasBox box;
    private final Map<String, Exif> exifCache = new ConcurrentHashMap<>();

    NasFiles(NasBox box) {
        this.box = box;
    }

    /** A resolved file: its bucket, its path relative to the bucket ("" is the root) and where it is. */
    static final class Loc {
        final long bucket;
        final String rel;
        final File file;

        Loc(long bucket, String rel, File file) {
            this.bucket = bucket;
            this.rel = rel;
            this.file = file;
        }

        String name() {
            return rel.isEmpty() ? "" : rel.substring(rel.lastIndexOf('/') + 1);
        }

        String parentRel() {
            int slash = rel.lastIndexOf('/');
            return slash < 0 ? "" : rel.substring(0, slash);
        }

        Loc child(String name) {
            return new Loc(bucket, rel.isEmpty() ? name : rel + "/" + name, new File(file, name));
        }

        String key() {
            return bucket + ":" + rel;
        }
    }

    // ---------------------------------------------------------------- buckets and paths

    File bucketRoot(long bucket) throws NasError {
        NasState.User user = box.user();
        if (bucket == NasBox.PUBLIC_BUCKET) {
            return new File(box.disk, "public");
        }
        if (bucket == NasBox.USB_BUCKET) {
            return new File(box.disk, ".usb");
        }
        if (bucket == user.id) {
            return new File(box.disk, "users/" + user.id);
        }
        if (bucket == NasBox.HIDE_BASE + user.id) {
            if (!box.hideLoggedIn) {
                throw new NasError(DMErrorCode.DM_ERROR_UNAUTHORIZED);
            }
            return new File(box.disk, ".hide/" + user.id);
        }
        throw new NasError(DMErrorCode.DM_Permission_Denied);
    }

    /** Where a bucket lies on the disk, whoever asks. */
    File rootOf(long bucket) {
        if (bucket == NasBox.PUBLIC_BUCKET) {
            return new File(box.disk, "public");
        }
        if (bucket == NasBox.USB_BUCKET) {
            return new File(box.disk, ".usb");
        }
        return bucket > NasBox.HIDE_BASE ? new File(box.disk, ".hide/" + (bucket - NasBox.HIDE_BASE)) : new File(box.disk, "users/" + bucket);
    }

    static String normalize(String path) throws NasError {
        StringBuilder rel = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                throw new NasError(DMErrorCode.DM_Permission_Denied);
            }
            rel.append(rel.length() == 0 ? "" : "/").append(part);
        }
        return rel.toString();
    }

    Loc resolve(long bucket, String path) throws NasError {
        File root = bucketRoot(bucket);
        String rel = normalize(path);
        if (bucket == NasBox.USB_BUCKET && !rel.isEmpty() && !box.usb.isMounted(rel.split("/")[0])) {
            throw new NasError(DMErrorCode.DM_FILE_IS_NOT_EXIST);
        }
        return new Loc(bucket, rel, rel.isEmpty() ? root : new File(root, rel));
    }

    Loc resolve(DMFile file) throws NasError {
        if (file == null) {
            throw new NasError(DMErrorCode.DM_Parameter_Error);
        }
        return resolve(file.mBucketId, file.mPath);
    }

    /** Writing in a share group's folder of the public bucket needs the group's write authority. */
    Loc resolveForWrite(long bucket, String path) throws NasError {
        Loc loc = resolve(bucket, path);
        if (bucket == NasBox.PUBLIC_BUCKET && !loc.rel.isEmpty()
                && !box.sharing.mayWriteGroupFolder(box.user(), loc.rel.split("/")[0])) {
            throw new NasError(DMErrorCode.DM_Permission_Denied);
        }
        return loc;
    }

    static String pathOf(long bucket, String rel) {
        return bucket == NasBox.USB_BUCKET ? rel : "/" + rel;
    }

    /** The file server's address for a file, relative to the box's host. */
    static String uri(long bucket, String rel, long modified) {
        StringBuilder sb = new StringBuilder("/file/").append(bucket);
        for (String part : rel.split("/")) {
            if (!part.isEmpty()) {
                try {
                    sb.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The app cuts a file name at "?KID" (music player): the version goes there.
        return sb.append("?KID=").append(modified).toString();
    }

    String fileUri(String path, long bucket) {
        try {
            Loc loc = resolve(bucket, path);
            return uri(bucket, loc.rel, loc.file.lastModified());
        } catch (NasError e) {
            return null;
        }
    }

    DMFile toDMFile(Loc loc) {
        boolean dir = loc.file.isDirectory();
        DMFile file = new DMFile(loc.name(), pathOf(loc.bucket, loc.rel), dir, dir ? 0 : loc.file.length(), loc.file.lastModified());
        file.mUri = uri(loc.bucket, loc.rel, loc.file.lastModified());
        file.mBucketId = loc.bucket;
        return file;
    }

    private DMFile[] toDMFiles(List<Loc> locs) {
        DMFile[] files = new DMFile[locs.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = toDMFile(locs.get(i));
        }
        return files;
    }

    // ---------------------------------------------------------------- lists

    List<Loc> children(Loc dir) {
        List<Loc> list = new ArrayList<>();
        String[] names = dir.file.list();
        if (names != null) {
            for (String name : names) {
                if (!name.startsWith(".")) {
                    list.add(dir.child(name));
                }
            }
        }
        return list;
    }

    /** DMSortType order: name, size or time, ascending or descending; folders first. */
    static Comparator<Loc> order(final int sort) {
        return new Comparator<Loc>() {
            @Override
            public int compare(Loc a, Loc b) {
                boolean da = a.file.isDirectory();
                boolean db = b.file.isDirectory();
                if (da != db) {
                    return da ? -1 : 1;
                }
                int c;
                switch (sort / 2) {
                    case 1:
                        c = Long.compare(a.file.length(), b.file.length());
                        break;
                    case 2:
                        c = Long.compare(a.file.lastModified(), b.file.lastModified());
                        break;
                    default:
                        c = a.name().compareToIgnoreCase(b.name());
                        break;
                }
                if (c == 0) {
                    c = a.rel.compareTo(b.rel);
                }
                return sort % 2 == 1 ? -c : c;
            }
        };
    }

    /** A count of 0 or less means the whole list. */
    private DMFilePage page(List<Loc> list, int offset, int count) {
        long totalSize = 0;
        for (Loc loc : list) {
            totalSize += loc.file.isDirectory() ? 0 : loc.file.length();
        }
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        DMFile[] files = toDMFiles(list.subList(from, to));
        return new DMFilePage(files.length, list.size(), totalSize, files);
    }

    DMFilePageResult fileList(DMFile dir, int offset, int count, int sort) {
        try {
            Loc loc = resolve(dir);
            if (!loc.file.exists()) {
                return new DMFilePageResult(DMErrorCode.DM_FILE_IS_NOT_EXIST, null);
            }
            if (!loc.file.isDirectory()) {
                return new DMFilePageResult(DMErrorCode.DM_ERROR_GET_FILE_LIST, null);
            }
            List<Loc> list = children(loc);
            Collections.sort(list, order(sort));
            box.listed(0);
            return new DMFilePageResult(0, page(list, offset, count));
        } catch (NasError e) {
            return new DMFilePageResult(e.code, null);
        }
    }

    DMFilePageResult hideSpaceFileList(DMFile dir, int offset, int count, int sort) {
        if (!box.hideLoggedIn) {
            return new DMFilePageResult(DMErrorCode.DM_ERROR_UNAUTHORIZED, null);
        }
        return fileList(dir, offset, count, sort);
    }

    /** Every file and folder of the user's space and the public bucket, depth first. */
    List<Loc> walk() throws NasError {
        NasState.User user = box.user();
        List<Loc> all = new ArrayList<>();
        walk(resolve(user.id, "/"), all);
        walk(resolve(NasBox.PUBLIC_BUCKET, "/"), all);
        return all;
    }

    private void walk(Loc dir, List<Loc> out) {
        for (Loc child : children(dir)) {
            out.add(child);
            if (child.file.isDirectory()) {
                walk(child, out);
            }
        }
    }

    static DMFileCategoryType category(String name) {
        return DMFileTypeUtil.getFileCategoryTypeByName(name);
    }

    /** The SDK's type codes: 1 video, 2 music, 3 picture, 4 book, 0 anything else. */
    static boolean hasType(Loc loc, int code) {
        if (loc.file.isDirectory()) {
            return false;
        }
        DMFileCategoryType type = category(loc.name());
        switch (code) {
            case 1:
                return type == DMFileCategoryType.E_VIDEO_CATEGORY;
            case 2:
                return type == DMFileCategoryType.E_MUSIC_CATEGORY;
            case 3:
                return type == DMFileCategoryType.E_PICTURE_CATEGORY;
            case 4:
                return type == DMFileCategoryType.E_BOOK_CATEGORY;
            default:
                return type != DMFileCategoryType.E_VIDEO_CATEGORY && type != DMFileCategoryType.E_MUSIC_CATEGORY
                        && type != DMFileCategoryType.E_PICTURE_CATEGORY && type != DMFileCategoryType.E_BOOK_CATEGORY;
        }
    }

    private static boolean hasAnyType(Loc loc, Integer[] codes) {
        if (codes != null) {
            for (Integer code : codes) {
                if (code != null && hasType(loc, code)) {
                    return true;
                }
            }
        }
        return false;
    }

    DMFilePageResult typeList(Integer[] types, int sort, int offset, int count) {
        return dateTypeList(types, sort, offset, count, 0);
    }

    /** date is year * 100 + month; 0 takes every month. Pictures count by the date they were taken. */
    DMFilePageResult dateTypeList(Integer[] types, int sort, int offset, int count, int date) {
        try {
            List<Loc> list = new ArrayList<>();
            for (Loc loc : walk()) {
                if (hasAnyType(loc, types) && (date == 0 || monthOf(mediaTime(loc)) == date)) {
                    list.add(loc);
                }
            }
            Collections.sort(list, order(sort));
            box.listed(0);
            return new DMFilePageResult(0, page(list, offset, count));
        } catch (NasError e) {
            return new DMFilePageResult(e.code, null);
        }
    }

    DMFilePageResult dirTypeList(int type, DMFile dir, int offset, int count, int sort) {
        try {
            Loc loc = resolve(dir);
            List<Loc> list = new ArrayList<>();
            for (Loc child : children(loc)) {
                if (hasType(child, type)) {
                    list.add(child);
                }
            }
            Collections.sort(list, order(sort));
            box.listed(0);
            return new DMFilePageResult(0, page(list, offset, count));
        } catch (NasError e) {
            return new DMFilePageResult(e.code, null);
        }
    }

    /** An album is a folder with pictures in it; it shows up to four of them, newest first. */
    DMAlbumPageResult albums(int offset, int count, final int sort) {
        try {
            Map<String, List<Loc>> byDir = new LinkedHashMap<>();
            for (Loc loc : walk()) {
                if (hasType(loc, 3)) {
                    String key = loc.bucket + ":" + loc.parentRel();
                    if (!byDir.containsKey(key)) {
                        byDir.put(key, new ArrayList<Loc>());
                    }
                    byDir.get(key).add(loc);
                }
            }
            List<DMAlbumInfo> albums = new ArrayList<>();
            for (List<Loc> pictures : byDir.values()) {
                Collections.sort(pictures, order(5));
                long size = 0;
                long date = 0;
                for (Loc picture : pictures) {
                    size += picture.file.length();
                    date = Math.max(date, picture.file.lastModified());
                }
                Loc first = pictures.get(0);
                String dirRel = first.parentRel();
                String name = dirRel.isEmpty() ? (first.bucket == NasBox.PUBLIC_BUCKET ? "public" : "/") : dirRel.substring(dirRel.lastIndexOf('/') + 1);
                DMFile[] shows = toDMFiles(pictures.subList(0, Math.min(4, pictures.size())));
                albums.add(NasCallbacks.construct(DMAlbumInfo.class,
                        new Class<?>[]{int.class, int.class, long.class, long.class, String.class, String.class, DMFile[].class},
                        pictures.size(), 0, size, date, name, pathOf(first.bucket, dirRel), shows));
            }
            Collections.sort(albums, new Comparator<DMAlbumInfo>() {
                @Override
                public int compare(DMAlbumInfo a, DMAlbumInfo b) {
                    int c = sort / 2 == 1 ? Long.compare(a.mSize, b.mSize)
                            : sort / 2 == 2 ? Long.compare(a.mDate, b.mDate) : a.mName.compareToIgnoreCase(b.mName);
                    return sort % 2 == 1 ? -c : c;
                }
            });
            int from = Math.max(0, Math.min(offset, albums.size()));
            int to = count <= 0 ? albums.size() : Math.min(albums.size(), from + count);
            List<DMAlbumInfo> part = albums.subList(from, to);
            box.listed(0);
            return new DMAlbumPageResult(0, new DMAlbumPage(part.size(), albums.size(), part.toArray(new DMAlbumInfo[0])));
        } catch (NasError e) {
            return new DMAlbumPageResult(e.code, null);
        }
    }

    /** Months (or years, month 0) that have pictures or videos, newest first. */
    DateInfo[] dates(boolean years) {
        try {
            TreeSet<Integer> keys = new TreeSet<>(Collections.reverseOrder());
            for (Loc loc : walk()) {
                if (hasType(loc, 3) || hasType(loc, 1)) {
                    int month = monthOf(mediaTime(loc));
                    keys.add(years ? month / 100 * 100 : month);
                }
            }
            box.listed(0);
            DateInfo[] infos = new DateInfo[keys.size()];
            int i = 0;
            for (int key : keys) {
                infos[i++] = new DateInfo(key / 100, key % 100);
            }
            return infos;
        } catch (NasError e) {
            return null;
        }
    }

    private int monthOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    /** Pictures whose EXIF position lies in the box between the two corners, in batches of ten. */
    int gpsList(int cookie, double lat1, double lon1, double lat2, double lon2) {
        List<DMFileWithGps> found = new ArrayList<>();
        try {
            for (Loc loc : walk()) {
                if (!hasType(loc, 3)) {
                    continue;
                }
                Exif exif = exif(loc.file);
                if (exif.latLong == null) {
                    continue;
                }
                double lat = exif.latLong[0];
                double lon = exif.latLong[1];
                if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2)) {
                    found.add(new DMFileWithGps(loc.name(), pathOf(loc.bucket, loc.rel), uri(loc.bucket, loc.rel, loc.file.lastModified()),
                            0, loc.file.length(), loc.file.lastModified(), loc.bucket, lon, lat));
                }
            }
        } catch (NasError e) {
            return e.code;
        }
        for (int i = 0; i < found.size(); i += 10) {
            NasCallbacks.located(cookie, 1, found.subList(i, Math.min(found.size(), i + 10)).toArray(new DMFileWithGps[0]));
        }
        NasCallbacks.located(cookie, 2, new DMFileWithGps[0]);
        return 0;
    }

    // ---------------------------------------------------------------- search, tags, attributes

    /**
     * Each keyword is looked for in names, then tags, then attributes (camera, the date a file was
     * taken or changed); results go out in batches of ten, then the end mark. The search type is
     * DMSearch.DMSearchType's ordinal: any, video, music, picture, document, other files.
     */
    int search(String[] keywords, int searchType, int sort, int cookie) {
        List<Loc> found = new ArrayList<>();
        Map<String, String> shown = new HashMap<>();
        try {
            for (Loc loc : walk()) {
                if (!searchTypeMatches(loc, searchType)) {
                    continue;
                }
                String hit = null;
                boolean matched = false;
                for (String keyword : keywords) {
                    if (keyword == null || keyword.trim().isEmpty()) {
                        continue;
                    }
                    String k = keyword.trim().toLowerCase(Locale.ROOT);
                    if (loc.name().toLowerCase(Locale.ROOT).contains(k)) {
                        matched = true;
                        break;
                    }
                    for (String text : attributes(loc)) {
                        if (text.toLowerCase(Locale.ROOT).contains(k)) {
                            hit = text;
                            break;
                        }
                    }
                    if (hit != null) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    found.add(loc);
                    shown.put(loc.key(), hit);
                }
            }
        } catch (NasError e) {
            return e.code;
        }
        Collections.sort(found, order(sort));
        for (int i = 0; i < found.size(); i += 10) {
            List<Loc> part = found.subList(i, Math.min(found.size(), i + 10));
            DMFileWithTag[] batch = new DMFileWithTag[part.size()];
            for (int j = 0; j < batch.length; j++) {
                Loc loc = part.get(j);
                boolean dir = loc.file.isDirectory();
                batch[j] = new DMFileWithTag(loc.name(), pathOf(loc.bucket, loc.rel), uri(loc.bucket, loc.rel, loc.file.lastModified()),
                        dir ? 1 : 0, dir ? 0 : loc.file.length(), loc.file.lastModified(), loc.bucket, shown.get(loc.key()), 0);
            }
            NasCallbacks.searched(cookie, 1, batch);
        }
        NasCallbacks.searched(cookie, 2, new DMFileWithTag[0]);
        return 0;
    }

    private static boolean searchTypeMatches(Loc loc, int searchType) {
        switch (searchType) {
            case 0:
                return true;
            case 1:
                return hasType(loc, 1);
            case 2:
                return hasType(loc, 2);
            case 3:
                return hasType(loc, 3);
            case 4:
                return hasType(loc, 4);
            default:
                return hasType(loc, 0);
        }
    }

    /** Tags first, then the camera and the dates a search can find a file by. */
    private List<String> attributes(Loc loc) {
        List<String> texts = new ArrayList<>(tags(loc));
        if (hasType(loc, 3)) {
            Exif exif = exif(loc.file);
            if (exif.make != null) {
                texts.add(exif.make + (exif.model != null ? " " + exif.model : ""));
            }
        }
        if (!loc.file.isDirectory()) {
            texts.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mediaTime(loc)));
        }
        return texts;
    }

    List<String> tags(Loc loc) {
        synchronized (box) {
            List<String> tags = box.state.tags.get(loc.key());
            return tags == null ? new ArrayList<String>() : new ArrayList<>(tags);
        }
    }

    int setTags(DMFile file, String[] tags) {
        try {
            Loc loc = resolve(file);
            if (!loc.file.exists()) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            synchronized (box) {
                List<String> list = new ArrayList<>();
                for (String tag : tags) {
                    if (tag != null && !tag.trim().isEmpty() && !list.contains(tag.trim())) {
                        list.add(tag.trim());
                    }
                }
                if (list.isEmpty()) {
                    box.state.tags.remove(loc.key());
                } else {
                    box.state.tags.put(loc.key(), list);
                }
                box.save();
            }
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    int addTags(DMFile[] files, String[] tags) {
        for (DMFile file : files) {
            try {
                Loc loc = resolve(file);
                List<String> merged = tags(loc);
                for (String tag : tags) {
                    if (!merged.contains(tag)) {
                        merged.add(tag);
                    }
                }
                int ret = setTags(file, merged.toArray(new String[0]));
                if (ret != 0) {
                    return ret;
                }
            } catch (NasError e) {
                return e.code;
            }
        }
        return 0;
    }

    DMFileAttrInfoResult attributes(DMFile file) {
        try {
            Loc loc = resolve(file);
            if (!loc.file.exists()) {
                return new DMFileAttrInfoResult(DMErrorCode.DM_FILE_IS_NOT_EXIST, null);
            }
            int[] counts = new int[2];
            long size = loc.file.isDirectory() ? count(loc.file, counts) : loc.file.length();
            DMImageInfo image = null;
            if (hasType(loc, 3)) {
                Exif e = exif(loc.file);
                image = new DMImageInfo(e.width, e.height, mediaTime(loc), e.make, e.model, e.aperture, e.exposureTime, e.iso,
                        e.exposureBias, e.focalLength, e.maxAperture, e.meteringMode, e.flash, e.gpsVersion,
                        e.latLong != null ? e.latLong[0] : 0, e.latLong != null ? e.latLong[1] : 0);
            }
            int owner = loc.bucket == NasBox.PUBLIC_BUCKET || loc.bucket == NasBox.USB_BUCKET ? 0 : box.user().id;
            DMFileAttrInfo info = NasCallbacks.construct(DMFileAttrInfo.class,
                    new Class<?>[]{int.class, int.class, int.class, long.class, long.class, String.class, String[].class, DMImageInfo.class},
                    owner, counts[0], counts[1], size, loc.file.lastModified(), pathOf(loc.bucket, loc.rel),
                    tags(loc).toArray(new String[0]), image);
            return new DMFileAttrInfoResult(0, info);
        } catch (NasError e) {
            return new DMFileAttrInfoResult(e.code, null);
        }
    }

    /** Folders and files below dir (names with "." left out), and their bytes. */
    private long count(File dir, int[] counts) {
        long size = 0;
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.getName().startsWith(".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    counts[0]++;
                    size += count(f, counts);
                } else {
                    counts[1]++;
                    size += f.length();
                }
            }
        }
        return size;
    }

    // ---------------------------------------------------------------- EXIF

    static final class Exif {
        int width;
        int height;
        long taken;
        String make;
        String model;
        String aperture;
        String exposureTime;
        String iso;
        String exposureBias;
        String focalLength;
        String maxAperture;
        String meteringMode;
        String flash;
        String gpsVersion;
        double[] latLong;
    }

    /** Read through android.media.ExifInterface where the file has EXIF; sizes from the image itself. */
    Exif exif(File file) {
        String key = file.getPath() + ":" + file.lastModified() + ":" + file.length();
        Exif cached = exifCache.get(key);
        if (cached != null) {
            return cached;
        }
        Exif e = new Exif();
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            e.width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            e.height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken == null) {
                taken = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (taken != null) {
                try {
                    e.taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(taken).getTime();
                } catch (ParseException ignored) {
                    // an unreadable date counts as none
                }
            }
            e.make = exif.getAttribute(ExifInterface.TAG_MAKE);
            e.model = exif.getAttribute(ExifInterface.TAG_MODEL);
            e.aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            e.exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            e.iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            e.exposureBias = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            e.focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            e.maxAperture = exif.getAttribute(ExifInterface.TAG_MAX_APERTURE_VALUE);
            e.meteringMode = exif.getAttribute(ExifInterface.TAG_METERING_MODE);
            e.flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            e.gpsVersion = exif.getAttribute(ExifInterface.TAG_GPS_VERSION_ID);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                e.latLong = new double[]{latLong[0], latLong[1]};
            }
        } catch (IOException | RuntimeException ignored) {
            // no EXIF: the file's own dates and sizes serve
        }
        if (e.width == 0 || e.height == 0) {
            try {
                BufferedImage image = ImageIO.read(file);
                if (image != null) {
                    e.width = image.getWidth();
                    e.height = image.getHeight();
                }
            } catch (IOException | RuntimeException ignored) {
                // a format ImageIO cannot read keeps size 0
            }
        }
        exifCache.put(key, e);
        return e;
    }

    /** When a picture was taken (EXIF), else when the file last changed. */
    long mediaTime(Loc loc) {
        if (hasType(loc, 3)) {
            long taken = exif(loc.file).taken;
            if (taken > 0) {
                return taken;
            }
        }
        return loc.file.lastModified();
    }

    /** A JPEG of the picture scaled to fit max pixels, or null when it is no picture ImageIO reads. */
    static byte[] thumbnail(File file, int max) {
        if (category(file.getName()) != DMFileCategoryType.E_PICTURE_CATEGORY) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    byte[] imageCover(String path, long bucket) {
        try {
            return thumbnail(resolve(bucket, path).file, 200);
        } catch (NasError e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- space

    static long treeSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                size += treeSize(f);
            }
        }
        return size;
    }

    long usedSpace(int userId) {
        return treeSize(new File(box.disk, "users/" + userId));
    }

    DMUserSpaceResult userSpace() {
        try {
            NasState.User user = box.user();
            long total = box.disk.getTotalSpace();
            long allocate = box.state.spaceLimit && user.limitSet == 1 && user.limitSpace >= 0 ? user.limitSpace : total;
            return new DMUserSpaceResult(0, new DMUserSpace(total, box.disk.getUsableSpace(), allocate, usedSpace(user.id)));
        } catch (NasError e) {
            return new DMUserSpaceResult(e.code, null);
        }
    }

    /** Room for bytes more in the bucket: the disk's free space and, with limits on, the user's limit. */
    private void checkSpace(long bucket, long bytes) throws NasError {
        if (box.disk.getUsableSpace() < bytes) {
            throw new NasError(DMErrorCode.DM_ERROR_FILE_OUT_OF_SPACE);
        }
        NasState.User user = box.user();
        if (bucket == user.id && box.state.spaceLimit && user.limitSet == 1 && user.limitSpace >= 0
                && usedSpace(user.id) + bytes > user.limitSpace) {
            throw new NasError(DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH);
        }
    }

    // ---------------------------------------------------------------- file operations

    int isExisted(DMFile file) {
        try {
            return resolve(file).file.exists() ? 0 : DMErrorCode.DM_FILE_IS_NOT_EXIST;
        } catch (NasError e) {
            return e.code;
        }
    }

    int createDir(DMFile dir) {
        try {
            Loc loc = resolveForWrite(dir.mBucketId, dir.mPath);
            if (loc.rel.isEmpty() || loc.file.exists()) {
                return DMErrorCode.DM_FILE_IS_EXIST;
            }
            if (!loc.file.mkdirs()) {
                return DMErrorCode.DM_ERROR_MKDIR;
            }
            fileChanged(5, loc);
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    /** dest is the new full path, in the same bucket. */
    int rename(DMFile src, DMFile dest) {
        try {
            Loc from = resolveForWrite(src.mBucketId, src.mPath);
            Loc to = resolveForWrite(src.mBucketId, dest.mPath);
            if (!from.file.exists()) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            if (to.file.exists()) {
                return DMErrorCode.DM_FILE_IS_EXIST;
            }
            if (from.rel.isEmpty() || !from.file.renameTo(to.file)) {
                return DMErrorCode.DM_ERROR_RENAME;
            }
            moved(from, to);
            fileChanged(1, to);
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    /** Tags, face pictures and the content index follow a file (or folder) to its new place. */
    private void moved(Loc from, Loc to) {
        synchronized (box) {
            String old = from.key();
            for (String key : new ArrayList<>(box.state.tags.keySet())) {
                if (key.equals(old) || key.startsWith(old + "/")) {
                    box.state.tags.put(to.key() + key.substring(old.length()), box.state.tags.remove(key));
                }
            }
            for (Map.Entry<String, String> entry : box.state.md5Index.entrySet()) {
                String key = entry.getValue();
                if (key.equals(old) || key.startsWith(old + "/")) {
                    entry.setValue(to.key() + key.substring(old.length()));
                }
            }
            box.sharing.fileMoved(from, to);
            box.save();
        }
    }

    private void forgotten(Loc loc) {
        synchronized (box) {
            String old = loc.key();
            Iterator<String> keys = box.state.tags.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(old) || key.startsWith(old + "/")) {
                    keys.remove();
                }
            }
            box.save();
        }
    }

    /** A change the recent list shows (cmd as RecentDataAdapter reads it), and the list caches move on. */
    private void fileChanged(int cmd, Loc loc) {
        box.changed(0);
        if (cmd >= 0) {
            try {
                box.sharing.record(box.user(), cmd, loc);
            } catch (NasError ignored) {
                // no user, no record
            }
        }
    }

    /** Deleting puts files of the user's space, hidden space and the public bucket into the user's recycle bin; others go at once. */
    int delete(DMFile[] targets, int cookie) {
        box.begin(cookie);
        try {
            NasState.User user = box.user();
            for (int i = 0; i < targets.length; i++) {
                if (box.isCancelled(cookie)) {
                    return DMErrorCode.DM_ERROR_TASK_CANCELED;
                }
                Loc loc = resolveForWrite(targets[i].mBucketId, targets[i].mPath);
                if (!loc.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                if (loc.rel.isEmpty()) {
                    return DMErrorCode.DM_ERROR_FILE_DELETE;
                }
                if (loc.bucket == user.id || loc.bucket == NasBox.PUBLIC_BUCKET || loc.bucket == NasBox.HIDE_BASE + user.id) {
                    toRecycle(user, loc);
                } else if (!deleteTree(loc.file)) {
                    return DMErrorCode.DM_ERROR_FILE_DELETE;
                }
                forgotten(loc);
                fileChanged(-1, loc);
                NasCallbacks.deleteProgress(7, cookie, targets.length, i + 1);
            }
            return 0;
        } catch (NasError e) {
            return e.code;
        } finally {
            box.end(cookie);
        }
    }

    private void toRecycle(NasState.User user, Loc loc) throws NasError {
        synchronized (box) {
            NasState.RecycleEntry entry = new NasState.RecycleEntry();
            entry.key = box.state.nextRecycleKey++;
            entry.userId = user.id;
            entry.bucket = loc.bucket;
            entry.path = pathOf(loc.bucket, loc.rel);
            entry.dir = loc.file.isDirectory();
            entry.size = treeSize(loc.file);
            entry.modified = loc.file.lastModified();
            entry.deleteTime = System.currentTimeMillis();
            File slot = new File(box.disk, ".recycle/" + entry.key);
            slot.mkdirs();
            if (!loc.file.renameTo(new File(slot, loc.name()))) {
                throw new NasError(DMErrorCode.DM_ERROR_FILE_DELETE);
            }
            box.state.recycle.add(entry);
            box.save();
        }
    }

    static boolean deleteTree(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                deleteTree(f);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Copies (or moves) each source into the folder dest, with progress (type 2) in bytes by uid. */
    int copy(DMFile[] sources, DMFile dest, int taskUid, boolean move) {
        box.begin(taskUid);
        try {
            Loc dir = move && dest.mBucketId == NasBox.HIDE_BASE + box.user().id ? hiddenSpaceTarget(dest) : resolveForWrite(dest.mBucketId, dest.mPath);
            if (!dir.file.isDirectory()) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            List<Loc> from = new ArrayList<>();
            long total = 0;
            for (DMFile source : sources) {
                Loc loc = move ? resolveForWrite(source.mBucketId, source.mPath) : resolve(source);
                if (!loc.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                Loc to = dir.child(loc.name());
                if (to.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_EXIST;
                }
                if (loc.rel.isEmpty() || (loc.bucket == dir.bucket && (dir.rel + "/").startsWith(loc.rel + "/"))) {
                    return move ? DMErrorCode.DM_ERROR_FILE_MOVE : DMErrorCode.DM_ERROR_FILE_COPY;
                }
                from.add(loc);
                total += treeSize(loc.file);
            }
            if (!move || dir.bucket != from.get(0).bucket) {
                checkSpace(dir.bucket, total);
            }
            Progress progress = new Progress(2, taskUid, total);
            for (Loc loc : from) {
                Loc to = dir.child(loc.name());
                if (move && loc.file.renameTo(to.file)) {
                    progress.add(treeSize(to.file));
                } else {
                    copyTree(loc.file, to.file, progress);
                    if (move) {
                        deleteTree(loc.file);
                    }
                }
                if (move) {
                    moved(loc, to);
                }
                fileChanged(move ? 8 : 4, to);
            }
            progress.finish();
            return 0;
        } catch (NasError e) {
            return e.code;
        } catch (IOException e) {
            return move ? DMErrorCode.DM_ERROR_FILE_MOVE : DMErrorCode.DM_ERROR_FILE_COPY;
        } finally {
            box.end(taskUid);
        }
    }

    /**
     * Files are moved into the user's hidden space once it is set up, without its login: its
     * password guards looking in, not putting in.
     */
    private Loc hiddenSpaceTarget(DMFile dest) throws NasError {
        NasState.User user = box.user();
        if (!user.hideEnabled || user.hidePasswordHash == null) {
            throw new NasError(DMErrorCode.DM_ERROR_UNAUTHORIZED);
        }
        String rel = normalize(dest.mPath);
        File root = new File(box.disk, ".hide/" + user.id);
        return new Loc(dest.mBucketId, rel, rel.isEmpty() ? root : new File(root, rel));
    }

    /** Progress in bytes, reported through onProgressCallBack at least every twentieth of the total. */
    final class Progress {
        final int type;
        final int taskUid;
        final long total;
        long done;
        private long reported;
        MessageDigest md5;

        private final long start = System.currentTimeMillis();
        /** Bytes the box copies itself (a copy, an upload by MD5) do not cross the link. */
        private boolean inBox;

        Progress(int type, int taskUid, long total) {
            this.type = type;
            this.taskUid = taskUid;
            this.total = Math.max(total, 1);
            inBox = type == 2;
        }

        Progress inBox() {
            inBox = true;
            return this;
        }

        void add(long bytes) throws NasError {
            done += bytes;
            throttle();
            if (box.isCancelled(taskUid)) {
                throw new NasError(DMErrorCode.DM_ERROR_TASK_CANCELED);
            }
            if (done - reported >= Math.max(64 * 1024, total / 20)) {
                reported = done;
                NasCallbacks.progress(type, taskUid, total, done);
            }
        }

        /**
         * Uploads and downloads cross the link between phone and box: with the setting nas.rate
         * (bytes per second, read on each chunk; none or 0: no limit) they take as long as that
         * link would.
         */
        private void throttle() {
            long rate = Long.parseLong(System.getProperty("nas.rate", "0"));
            if (rate <= 0 || inBox) {
                return;
            }
            long wait = start + done * 1000 / rate - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        void finish() {
            if (reported != total) {
                reported = total;
                NasCallbacks.progress(type, taskUid, total, total);
            }
        }
    }

    void copyTree(File src, File dst, Progress progress) throws IOException, NasError {
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    copyTree(new File(src, name), new File(dst, name), progress);
                }
            }
            dst.setLastModified(src.lastModified());
            return;
        }
        copyFile(src, dst, progress);
    }

    void copyFile(File src, File dst, Progress progress) throws IOException, NasError {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        boolean done = false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (progress.md5 != null) {
                    progress.md5.update(buffer, 0, n);
                }
                progress.add(n);
            }
            done = true;
        } finally {
            if (!done) {
                dst.delete();
            }
        }
        dst.setLastModified(src.lastModified());
    }

    /** A phone file to the box at dest (its full path), progress type 1 by uid; it keeps its date. */
    int upload(String localPath, DMFile dest, int taskUid) {
        box.begin(taskUid);
        try {
            File local = new File(localPath);
            if (!local.isFile()) {
                return DMErrorCode.DM_ERROR_FILE_UPLOAD;
            }
            Loc to = resolveForWrite(dest.mBucketId, dest.mPath);
            if (to.rel.isEmpty() || to.file.isDirectory()) {
                return DMErrorCode.DM_ERROR_FILE_UPLOAD;
            }
            checkSpace(to.bucket, local.length());
            Progress progress = new Progress(1, taskUid, local.length());
            progress.md5 = MessageDigest.getInstance("MD5");
            copyFile(local, to.file, progress);
            progress.finish();
            indexContent(to, progress.md5.digest());
            fileChanged(0, to);
            return 0;
        } catch (NasError e) {
            return e.code;
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return DMErrorCode.DM_ERROR_FILE_UPLOAD;
        } finally {
            box.end(taskUid);
        }
    }

    private void indexContent(Loc loc, byte[] digest) {
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest) {
            md5.append(String.format("%02x", b));
        }
        synchronized (box) {
            box.state.md5Index.put(md5 + "_" + loc.file.length(), loc.key());
            box.save();
        }
    }

    /** Upload without the bytes: the box copies a file it already holds with that MD5 and size. */
    int relaxUpload(String md5Key, long size, long lastModified, DMFile dest) {
        try {
            String md5 = md5Key == null ? "" : md5Key.split("_")[0].toLowerCase(Locale.ROOT);
            String known;
            synchronized (box) {
                known = box.state.md5Index.get(md5 + "_" + size);
            }
            if (known == null) {
                return DMErrorCode.DM_ERROR_FILE_RELAX_UPLOAD;
            }
            int colon = known.indexOf(':');
            Loc from = resolve(Long.parseLong(known.substring(0, colon)), known.substring(colon + 1));
            if (!from.file.isFile() || from.file.length() != size) {
                return DMErrorCode.DM_ERROR_FILE_RELAX_UPLOAD;
            }
            Loc to = resolveForWrite(dest.mBucketId, dest.mPath);
            checkSpace(to.bucket, size);
            copyFile(from.file, to.file, new Progress(1, -1, size).inBox());
            to.file.setLastModified(lastModified);
            fileChanged(0, to);
            return 0;
        } catch (NasError e) {
            return e.code;
        } catch (IOException | RuntimeException e) {
            return DMErrorCode.DM_ERROR_FILE_RELAX_UPLOAD;
        }
    }

    int tagUpload(String localPath, String[] tags, DMFile dest, int taskUid) {
        int ret = upload(localPath, dest, taskUid);
        return ret == 0 ? setTags(dest, tags) : ret;
    }

    /** A box file to the phone: into dest when it is a folder, else to dest itself; progress type 0. */
    int download(DMFile src, String dest, int taskUid) {
        box.begin(taskUid);
        try {
            Loc from = resolve(src);
            if (!from.file.isFile()) {
                return from.file.exists() ? DMErrorCode.DM_ERROR_FILE_DOWNLOAD : DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            File target = new File(dest);
            if (target.isDirectory() || dest.endsWith("/")) {
                target = new File(target, from.name());
            }
            Progress progress = new Progress(0, taskUid, from.file.length());
            copyFile(from.file, target, progress);
            progress.finish();
            fileChanged(2, from);
            return 0;
        } catch (NasError e) {
            return e.code;
        } catch (IOException e) {
            return DMErrorCode.DM_ERROR_FILE_DOWNLOAD;
        } finally {
            box.end(taskUid);
        }
    }

    /** Backs a phone file up into the user's space under /Backup/<its phone folder>/, once per file id. */
    DMBackupResult backup(String fileUuid, String fileDir, String localPath, int taskUid) {
        box.begin(taskUid);
        try {
            NasState.User user = box.user();
            File local = new File(localPath);
            if (!local.isFile()) {
                return new DMBackupResult(DMErrorCode.DM_ERROR_BACKUP_FILE, null, user.id);
            }
            Loc to = resolve(user.id, "/Backup/" + (fileDir == null || fileDir.isEmpty() ? "Phone" : fileDir) + "/" + local.getName());
            if (!to.file.isFile() || to.file.length() != local.length()) {
                checkSpace(to.bucket, local.length());
                Progress progress = new Progress(1, taskUid, local.length());
                progress.md5 = MessageDigest.getInstance("MD5");
                copyFile(local, to.file, progress);
                progress.finish();
                indexContent(to, progress.md5.digest());
            } else {
                NasCallbacks.progress(1, taskUid, Math.max(1, local.length()), Math.max(1, local.length()));
            }
            synchronized (box) {
                box.state.backedUp.add(fileUuid);
                box.save();
            }
            fileChanged(9, to);
            return new DMBackupResult(0, pathOf(to.bucket, to.rel), user.id);
        } catch (NasError e) {
            return new DMBackupResult(e.code, null, 0);
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return new DMBackupResult(DMErrorCode.DM_ERROR_BACKUP_FILE, null, 0);
        } finally {
            box.end(taskUid);
        }
    }

    /** The ids of those files the box has not backed up yet. */
    DMBackupFilesResult filterBackup(String[] fileUuids) {
        if (box.session == null) {
            return new DMBackupFilesResult(DMErrorCode.DM_Not_Login, null);
        }
        List<String> left = new ArrayList<>();
        synchronized (box) {
            for (String id : fileUuids) {
                if (!box.state.backedUp.contains(id)) {
                    left.add(id);
                }
            }
        }
        return new DMBackupFilesResult(0, left.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- recycle bin

    private List<NasState.RecycleEntry> recycleOf(NasState.User user) {
        List<NasState.RecycleEntry> list = new ArrayList<>();
        synchronized (box) {
            Iterator<NasState.RecycleEntry> it = box.state.recycle.iterator();
            while (it.hasNext()) {
                NasState.RecycleEntry entry = it.next();
                if (System.currentTimeMillis() - entry.deleteTime > RECYCLE_KEEP) {
                    deleteTree(new File(box.disk, ".recycle/" + entry.key));
                    it.remove();
                } else if (entry.userId == user.id) {
                    list.add(entry);
                }
            }
        }
        Collections.sort(list, new Comparator<NasState.RecycleEntry>() {
            @Override
            public int compare(NasState.RecycleEntry a, NasState.RecycleEntry b) {
                // Entries deleted in the same millisecond: the later one (higher key) first.
                int byTime = Long.compare(b.deleteTime, a.deleteTime);
                return byTime != 0 ? byTime : Integer.compare(b.key, a.key);
            }
        });
        return list;
    }

    DMRecycleBinPageResult recyclePage(int offset, int count) {
        try {
            List<NasState.RecycleEntry> list = recycleOf(box.user());
            int from = Math.max(0, Math.min(offset, list.size()));
            int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
            List<DMRecycleBinFile> files = new ArrayList<>();
            for (NasState.RecycleEntry e : list.subList(from, to)) {
                String name = e.path.substring(e.path.lastIndexOf('/') + 1);
                long remain = (RECYCLE_KEEP - (System.currentTimeMillis() - e.deleteTime)) / 1000;
                files.add(new DMRecycleBinFile(e.key, (int) e.bucket, e.dir ? 1 : 0, e.size, e.modified, e.deleteTime, remain, name, e.path));
            }
            box.listed(0);
            return new DMRecycleBinPageResult(0, new DMRecycleBinPage(files.size(), list.size(), files.toArray(new DMRecycleBinFile[0])));
        } catch (NasError e) {
            return new DMRecycleBinPageResult(e.code, null);
        }
    }

    private NasState.RecycleEntry entry(NasState.User user, int key) throws NasError {
        for (NasState.RecycleEntry e : recycleOf(user)) {
            if (e.key == key) {
                return e;
            }
        }
        throw new NasError(DMErrorCode.DM_FILE_IS_NOT_EXIST);
    }

    /** Puts files back where they were; one whose place is taken stays in the bin (progress type 6). */
    int restore(DMRecycleBinFile[] targets) {
        int result = 0;
        try {
            NasState.User user = box.user();
            for (int i = 0; i < targets.length; i++) {
                try {
                    NasState.RecycleEntry e = entry(user, targets[i].recycleKey);
                    // A hidden-space file goes back there also while the hidden space is not open.
                    String rel = normalize(e.path);
                    Loc to = e.bucket > NasBox.HIDE_BASE ? new Loc(e.bucket, rel, new File(rootOf(e.bucket), rel)) : resolve(e.bucket, e.path);
                    if (to.file.exists()) {
                        throw new NasError(DMErrorCode.DM_FILE_IS_EXIST);
                    }
                    to.file.getParentFile().mkdirs();
                    File slot = new File(box.disk, ".recycle/" + e.key);
                    if (!new File(slot, to.name()).renameTo(to.file)) {
                        throw new NasError(DMErrorCode.DM_ERROR_FILE_MOVE);
                    }
                    deleteTree(slot);
                    synchronized (box) {
                        box.state.recycle.remove(e);
                        box.save();
                    }
                    box.changed(0);
                } catch (NasError e) {
                    result = e.code;
                }
                NasCallbacks.progress(6, 0, targets.length, i + 1);
            }
        } catch (NasError e) {
            return e.code;
        }
        return result;
    }

    int deleteForever(DMRecycleBinFile[] targets) {
        try {
            NasState.User user = box.user();
            List<NasState.RecycleEntry> entries = new ArrayList<>();
            for (DMRecycleBinFile target : targets) {
                entries.add(entry(user, target.recycleKey));
            }
            purge(entries);
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    int clearRecycle() {
        try {
            purge(recycleOf(box.user()));
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    void dropRecycleOf(int userId) {
        List<NasState.RecycleEntry> entries = new ArrayList<>();
        synchronized (box) {
            for (NasState.RecycleEntry e : box.state.recycle) {
                if (e.userId == userId) {
                    entries.add(e);
                }
            }
        }
        purge(entries);
    }

    private void purge(List<NasState.RecycleEntry> entries) {
        for (int i = 0; i < entries.size(); i++) {
            NasState.RecycleEntry e = entries.get(i);
            deleteTree(new File(box.disk, ".recycle/" + e.key));
            synchronized (box) {
                box.state.recycle.remove(e);
                box.save();
            }
            NasCallbacks.progress(6, 0, entries.size(), i + 1);
        }
        box.changed(0);
    }

    // ---------------------------------------------------------------- hidden space

    DMBooleanResult hideEnabled() {
        NasState.User user = box.session;
        return user == null ? new DMBooleanResult(DMErrorCode.DM_Not_Login, false) : new DMBooleanResult(0, user.hideEnabled);
    }

    int enableHide() {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            user.hideEnabled = true;
            new File(box.disk, ".hide/" + user.id).mkdirs();
            box.save();
            return 0;
        }
    }

    DMBooleanResult hidePasswordSet() {
        NasState.User user = box.session;
        return user == null ? new DMBooleanResult(DMErrorCode.DM_Not_Login, false) : new DMBooleanResult(0, user.hidePasswordHash != null);
    }

    int setHidePassword(String password) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            if (user.hidePasswordHash != null) {
                return DMErrorCode.DM_ERROR_PASSWORD_IS_EXIST;
            }
            if (password == null || password.isEmpty()) {
                return DMErrorCode.DM_ERROR_PASSWORD_SET;
            }
            user.hidePasswordHash = NasBox.sha256(password);
            user.hideEnabled = true;
            new File(box.disk, ".hide/" + user.id).mkdirs();
            box.save();
            return 0;
        }
    }

    /** 0 when the user is logged in and the password is the hidden space's, else why not. */
    private static int checkHidePassword(NasState.User user, String password) {
        if (user == null) {
            return DMErrorCode.DM_Not_Login;
        }
        if (user.hidePasswordHash == null) {
            return DMErrorCode.DM_ERROR_PASSWORD_IS_NOT_EXIST;
        }
        return user.hidePasswordHash.equals(NasBox.sha256(password == null ? "" : password)) ? 0 : DMErrorCode.DM_Password_Error;
    }

    int hideLogin(String password) {
        synchronized (box) {
            int ret = checkHidePassword(box.session, password);
            box.hideLoggedIn = ret == 0;
            return ret;
        }
    }

    int hideLogout() {
        box.hideLoggedIn = false;
        return box.session == null ? DMErrorCode.DM_Not_Login : 0;
    }

    /** The first value is the verify code sendVerifyCode "sent"; it sets the new password and is then used up. */
    int resetHidePassword(String code, String newPassword) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            if (user.hideResetCode == null || !user.hideResetCode.equals(code)) {
                return DMErrorCode.DM_ERROR_PASSWORD_RESET;
            }
            user.hideResetCode = null;
            user.hidePasswordHash = NasBox.sha256(newPassword);
            box.save();
            return 0;
        }
    }

    /** No text message can be sent: the code goes, as a line "phone code", to the outbox .nas/outbox.txt. */
    int sendVerifyCode() {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            user.hideResetCode = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
            try {
                Files.write(new File(box.disk, ".nas/outbox.txt").toPath(), (user.phone + " " + user.hideResetCode + "\n")
                        .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                return DMErrorCode.DM_Send_Fail;
            }
            box.save();
            return 0;
        }
    }

    /** The hidden space is bucket HIDE_BASE + user id; files move in and out with move. */
    DMHideSpaceInfo hideBucketInfo() {
        NasState.User user = box.session;
        if (user == null || !user.hideEnabled) {
            return null;
        }
        return new DMHideSpaceInfo(NasBox.HIDE_BASE + user.id);
    }
}
