/*
 * Writes each message to logcat as a framed block: a top border, an optional thread name, an
 * optional list of calling stack frames, the message lines each behind a side mark, and a bottom
 * border. The settings come from the Builder and are fixed per instance.
 */
package zenribex.commonlibrary.logger;

import android.util.Log;

/**
 * Writes a message to logcat inside a box, optionally headed by the thread name and the calling
 * methods.
 */
public class PrettyFormatStrategy implements FormatStrategy {
    private static final String TOP = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM = "└────────────────────────────────────────────────────────";
    private static final String SIDE = "│ ";

    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // A per-call tag is appended to the fixed one, "PRETTY_LOGGER" and "Net" giving
        // "PRETTY_LOGGER-Net"; a null or equal tag leaves the fixed tag alone.
        String logTag = onceOnlyTag != null && !onceOnlyTag.equals(tag) ? tag + "-" + onceOnlyTag : tag;
        Log.println(priority, logTag, TOP);
        if (showThreadInfo) {
            Log.println(priority, logTag, SIDE + "Thread: " + Thread.currentThread().getName());
        }
        if (methodCount > 0) {
            if (showThreadInfo) {
                Log.println(priority, logTag, MIDDLE);
            }
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // Frames of this package are never shown; methodOffset hides further frames from the
            // top of the stack.
            int start = 0;
            while (start < trace.length && trace[start].getClassName().startsWith(getClass().getPackage().getName())) {
                start++;
            }
            // methodOffset is a minimum index into the trace rather than an amount added to the
            // skipped frames: with four frames skipped and an offset of 2, start stays 4.
            start = Math.max(start, methodOffset);
            String indent = "";
            // Prints from the outermost frame inward, each one indented three more spaces; with
            // start 4 and methodCount 2 it prints trace[5] then trace[4], and a shorter trace cuts
            // the range.
            for (int i = Math.min(trace.length, start + methodCount) - 1; i >= start; i--) {
                StackTraceElement e = trace[i];
                Log.println(priority, logTag, SIDE + indent + e.getClassName() + "." + e.getMethodName()
                        + " (" + e.getFileName() + ":" + e.getLineNumber() + ")");
                indent += "   ";
            }
            Log.println(priority, logTag, MIDDLE);
        }
        // String.valueOf makes a null message print "null", and each line of a multi-line message
        // gets its own side mark.
        for (String line : String.valueOf(message).split("\n")) {
            Log.println(priority, logTag, SIDE + line);
        }
        Log.println(priority, logTag, BOTTOM);
    }

    public static class Builder {
        /**
         * Defaults: thread name shown, two frames, no offset.
         */
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;
        private String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean value) {
            showThreadInfo = value;
            return this;
        }

        public Builder methodCount(int value) {
            methodCount = value;
            return this;
        }

        public Builder methodOffset(int value) {
            methodOffset = value;
            return this;
        }

        public Builder tag(String value) {
            tag = value;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
