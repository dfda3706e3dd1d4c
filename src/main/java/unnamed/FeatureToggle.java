package unnamed;

import android.util.Log;

/**
 * Switches for optional features, set per device with "setprop log.tag.&lt;name&gt; DEBUG".
 */
public class FeatureToggle {
    public static boolean isEnabled(String name) {
        return Log.isLoggable(name, Log.DEBUG);
    }
}
