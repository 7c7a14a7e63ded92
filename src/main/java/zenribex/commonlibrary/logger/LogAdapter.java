package zenribex.commonlibrary.logger;

/**
 * A destination for Logger's messages; every adapter added with Logger.addLogAdapter gets each
 * message.
 */
public interface LogAdapter {
    /**
     * @param priority an android.util.Log priority (Log.DEBUG, Log.ERROR, ...)
     */
    void log(int priority, String tag, String message);
}
