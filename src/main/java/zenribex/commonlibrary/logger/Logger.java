/*
 * Formats a message with its arguments and passes the text to each registered LogAdapter under a
 * null tag, so each adapter's own tag applies.
 */
package zenribex.commonlibrary.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static entry point: formats the message with its arguments and hands it to every added adapter.
 */
public final class Logger {
    /**
     * Copy-on-write, so adapters can be added while another thread is iterating over them in log.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private static void log(int priority, String message, Object... args) {
        String text;
        // A null message logs "null", and String.format runs only when arguments are given, so a
        // lone message containing '%' is passed as is.
        if (message == null) {
            text = "null";
        } else if (args == null || args.length == 0) {
            text = message;
        } else {
            text = String.format(message, args);
        }
        for (LogAdapter adapter : adapters) {
            adapter.log(priority, null, text);
        }
    }
}
