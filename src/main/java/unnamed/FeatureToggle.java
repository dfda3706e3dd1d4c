package unnamed;

import android.util.Log;

/**
 * Switches that can be turned on at run time without a new build: a feature is on when its name
 * is loggable at DEBUG (adb shell setprop log.tag.NAME DEBUG).
 */
public class FeatureToggle {

    public static boolean isEnabled(String name) {
        try {
            return Log.isLoggable(name, Log.DEBUG);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
