package unnamed;

/**
 * Logging settings of AppLogger.
 */
public class LogConfig {
    public static final String TAG = "AlarmClock";
}
