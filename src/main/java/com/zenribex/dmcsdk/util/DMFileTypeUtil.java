/*
 * Maps a file name to a DMFileCategoryType by its extension, and maps an enum ordinal back to a
 * category. getFileCategoryTypeByName takes the text after the last dot and checks it against the
 * tables in a fixed order: video, then the AudioExtendion map, then book, software, archive and
 * picture. The first table that matches decides the category. If no table matches, the name is
 * checked as a file-system path, and it is a directory category only if such a directory exists.
 * In every other case the result is E_OTHER_CATEGORY.
 */
package com.zenribex.dmcsdk.util;

import com.zenribex.dmcsdk.model.DMFileCategoryType;

import java.io.File;
import java.util.HashMap;

public class DMFileTypeUtil {
    static String[] picture_category = { "png", "jpeg", "bmp", "jpg", "icon", "jpe", "gif", "jpeg2000" ,"heic"};

    static String[] video_category = {"wmv", "asf", "asx", "rm", "rmvb", "mpg", "mpeg", "mpe", "3gp", "mov",
            "mp4", "m4v", "avi", "mkv", "flv", "f4v", "vob", "ts", "xv","m2ts","tp","swf","dat"};

    static String[] music_category = {"wav","midi","cda","mp3","mp3pro","wma","sacd","vqf","ra","rmx","voc","au","aif","snd","aac","flac","ape","aac"};

    /**
     * Only the keys matter here: every value is an empty string, and getFileCategoryTypeByName
     * tests for a non-null get. Repeated puts such as "ra" and "wma" collapse into one key. Keys
     * must be lowercase, because the lookup uses the lowercased extension and, unlike the array
     * scans, does not ignore case.
     */
    public static final HashMap<String, String> AudioExtendion = new HashMap<String, String>() {{
        put("mp3", "");
        put("m4a", "");
        put("wav", "");
        put("awb", "");
        put("flac", "");
        put("mid", "");
        put("midi", "");
        put("xmf", "");
        put("rtttl", "");
        put("rtx", "");
        put("ota", "");
        put("wma", "");
        put("ra", "");
        put("mka", "");
        put("m3u", "");
        put("pls", "");
        put("3ga", "");
        put("a52", "");
        put("adt", "");
        put("aif", "");
        put("aiff", "");
        put("aob", "");
        put("ape", "");
        put("caf", "");
        put("dts", "");
        put("it", "");
        put("m4b", "");
        put("mlp", "");
        put("mod", "");
        put("mpa", "");
        put("mp1", "");
        put("mp2", "");
        put("mpc", "");
        put("mpga", "");
        put("oga", "");
        put("ogg", "");
        put("oma", "");
        put("opus", "");
        put("ra", "");
        put("ram", "");
        put("rmi", "");
        put("s3m", "");
        put("spx", "");
        put("tta", "");
        put("voc", "");
        put("vqf", "");
        put("w64", "");
        put("wma", "");
        put("wv", "");
        put("xa", "");
        put("xm", "");
        put("aac", "");
    }};

    static String[] book_category ={"txt", "pdf", "doc", "docx", "xls","xlsx","ppt","pptx"};

    static String[] sofware_category = {"apk"};

    static String[] rar_category = {"zip", "rar", "7z","7zip"};

    static String[] torrent_category ={"torrent"};

    static String[] exe_category ={"exe"};

    /**
     * Depends on the declaration order of DMFileCategoryType, so reordering that enum changes what
     * a stored ordinal means. A negative ordinal, or one equal to or above the number of
     * constants, yields E_OTHER_CATEGORY.
     */
    public static DMFileCategoryType getFileCategoryTypeByOrdinal(int ordinal){
        DMFileCategoryType type = DMFileCategoryType.E_OTHER_CATEGORY;
        DMFileCategoryType[] types = DMFileCategoryType.values();

        if (ordinal >= 0 && ordinal < types.length){
            type = types[ordinal];
        }

        return type;
    }

    /**
     * A null name skips every check and returns E_OTHER_CATEGORY.
     */
    public static DMFileCategoryType getFileCategoryTypeByName(String file_name){
        DMFileCategoryType type = DMFileCategoryType.E_OTHER_CATEGORY;

        if (null != file_name) {
           // With no dot, lastIndexOf gives -1 and the +1 makes the whole name the extension, so a
           // bare "mp4" counts as video. Example: "Clip.MP4 " gives "mp4 " after lowercasing, then
           // "mp4" after trim, so the result is video.
           String dest_name = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length()).toLowerCase().trim();
            int index;

            index = 0;
            // Each scan returns at its first match, so an extension listed in two tables gets the
            // category that is checked first.
            while (index < video_category.length){
                if (0 == dest_name.compareToIgnoreCase(video_category[index])) {
                    type = DMFileCategoryType.E_VIDEO_CATEGORY;
                    return type;
                }
                index++;
            }

            if (AudioExtendion.get(dest_name) != null) {
                type = DMFileCategoryType.E_MUSIC_CATEGORY;
                return type;
            }

            index = 0;
            while (index < book_category.length){
                if (0 == dest_name.compareToIgnoreCase(book_category[index])) {
                    type = DMFileCategoryType.E_BOOK_CATEGORY;
                    return type;
                }
                index++;
            }

            index = 0;
            while (index < sofware_category.length){
                if (0 == dest_name.compareToIgnoreCase(sofware_category[index])) {
                    type = DMFileCategoryType.E_SOFTWARE_CATEGORY;
                    return type;
                }
                index++;
            }

            index = 0;
            while (index < rar_category.length){
                if (0 == dest_name.compareToIgnoreCase(rar_category[index])) {
                    type = DMFileCategoryType.E_ZIP_CATEGORY;
                    return type;
                }
                index++;
            }

            index = 0;
            while (index < picture_category.length){
                if (0 == dest_name.compareToIgnoreCase(picture_category[index])) {
                    type = DMFileCategoryType.E_PICTURE_CATEGORY;
                    return type;
                }
                index++;
            }

            // Reached only when no extension matched, so a directory named "backup.zip" is
            // reported as an archive and never as a directory. A relative name is resolved against
            // the process working directory.
            File file = new File(file_name);
            if (file.exists() && file.isDirectory()) {
                type = DMFileCategoryType.E_DIR_CATEGORY;
            }

        }

        return type;
    }

}
