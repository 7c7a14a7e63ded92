/*
 * Adapts a FormatStrategy to the LogAdapter interface, passing each priority, tag and message on
 * unchanged so the strategy alone decides layout and output.
 */
package zenribex.commonlibrary.logger;

/**
 * Writes to logcat through the given format strategy.
 */
public class AndroidLogAdapter implements LogAdapter {
    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
