/*
 * Writes log lines to android.util.Log under LogConfig.TAG. Every public level method funnels into
 * print, which checks the global switch, formats any arguments and appends a stack trace when a
 * throwable is given. Debug lines appear only after setDebugEnabled(true).
 */
package unnamed;

import android.util.Log;

public final class AppLogger {
  private static volatile boolean debugEnabled;
  private static volatile boolean loggingEnabled = true;

  public static void setDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
  }

  public static void debug(String message, Object... args) {
    if (debugEnabled) {
      print(Log.DEBUG, null, message, args);
    }
  }


  public static void info(String message, Object... args) {
    print(Log.INFO, null, message, args);
  }

  public static void warn(String message, Object... args) {
    print(Log.WARN, null, message, args);
  }

  public static void error(Throwable thrown) {
    print(Log.ERROR, thrown, null);
  }

  public static void error(String message, Object... args) {
    print(Log.ERROR, null, message, args);
  }


  private static void print(int priority, Throwable thrown, String message, Object... args) {
    if (!loggingEnabled) {
      return;
    }

    // Formatting runs only when arguments are passed, so a message containing '%' with no
    // arguments prints unchanged.
    if (args.length > 0) {
      message = String.format(message, args);
    }

    if (thrown != null) {
      // error(Throwable) passes no message, so the throwable's own message is used; if that is
      // null too, format writes "null" above the stack trace.
      if (message == null) {
        message = thrown.getMessage();
      }
      message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(thrown));
    }
    Log.println(priority, LogConfig.TAG, message);
  }
}
