package com.zenribex.nas.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenribex.nas.App;

/**
 * Values kept in named preference files (one file per name, e.g. one per signed-in account).
 */
public class SpUtil {

    private static SharedPreferences sp(String name) {
        return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float; other values are stored as their text.
     * Written in the background.
     */
    public static void put(String name, String key, Object value) {
        edit(name, key, value).apply();
    }

    /**
     * As put, but written before returning.
     */
    public static boolean putSync(String name, String key, Object value) {
        return edit(name, key, value).commit();
    }

    private static SharedPreferences.Editor edit(String name, String key, Object value) {
        SharedPreferences.Editor editor = sp(name).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        return editor;
    }

    /**
     * The stored String, or "" when none is stored.
     */
    public static String get(String name, String key) {
        return sp(name).getString(key, "");
    }

    public static boolean getBoolean(String name, String key) {
        return sp(name).getBoolean(key, false);
    }

    /**
     * The stored int, or -1 when none is stored.
     */
    public static int getInt(String name, String key) {
        return sp(name).getInt(key, -1);
    }
}
