package unnamed;

/**
 * Worker task settings.
 */
public class TaskConfig {
    /**
     * Gives tasks the short default timeout (15 s instead of 30 s).
     */
    public static boolean SHORT_TIMEOUT = false;
}
