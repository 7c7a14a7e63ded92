// Stand-in for the log helper of the me.yokeyword.fragmentation fork; writes through android.util.Log.
package me.yokeyword.fragmentation.log;

import android.util.Log;

public class XLog {
    private static final String TAG = "XLog";

    public static void p(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * Arguments fill String.format placeholders; a message without arguments is logged as is, so
     * a stray '%' in it does no harm.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        return (args == null || args.length == 0) ? msg : String.format(msg, args);
    }
}
