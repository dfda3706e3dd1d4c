/*
 * Thin wrappers over android.util.Log that log only if the "log" feature toggle was on when this
 * class loaded; the flag is read once and never rechecked.
 */
package unnamed;

import android.util.Log;

public class LogUtils {

    private static boolean debugEnabled = FeatureToggle.isEnabled("log");
    public static String separator = " --> ";

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void info(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (isDebugEnabled()) {
            Log.w(tag, message);
        }
    }

    public static void debugTag(String tag) {
        if (isDebugEnabled()) {
            Log.d(tag, " ");
        }
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * The first argument is the tag and the rest are joined with no separator; for example,
     * debugJoined("Alarm", "id=", "3") logs "id=3" under Alarm. With no arguments it throws
     * ArrayIndexOutOfBoundsException when logging is on.
     */
    public static void debugJoined(String... messages) {
        if (isDebugEnabled()) {
            StringBuilder message = new StringBuilder();
            for (int i = 1; i < messages.length; i++) {
                message.append(messages[i]);
            }
            Log.d(messages[0], message.toString());
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.e(tag, message, throwable);
        }
    }
}
