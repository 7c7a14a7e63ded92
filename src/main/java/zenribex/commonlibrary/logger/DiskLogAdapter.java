package zenribex.commonlibrary.logger;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each message as one line to a daily file in the "DM airdisk Nas" folder of external
 * storage, the folder the app zips when the user sends its logs.
 */
public class DiskLogAdapter implements LogAdapter {
    private static final String FOLDER = "DM airdisk Nas";
    private static final String LEVELS = "??VDIWEA";

    private final SimpleDateFormat fileDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat lineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public synchronized void log(int priority, String tag, String message) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        char level = priority >= 0 && priority < LEVELS.length() ? LEVELS.charAt(priority) : '?';
        String line = lineDate.format(now) + " " + level + "/" + (tag == null ? "" : tag) + " "
                + Thread.currentThread().getName() + ": " + message + "\n";
        try (Writer writer = new FileWriter(new File(folder, "log_" + fileDate.format(now) + ".txt"), true)) {
            writer.write(line);
        } catch (IOException e) {
            // Disk logging is best effort; logcat still has the message.
        }
    }
}
