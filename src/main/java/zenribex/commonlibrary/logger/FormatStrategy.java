package zenribex.commonlibrary.logger;

/**
 * Decides how a message is laid out and where it is written.
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
