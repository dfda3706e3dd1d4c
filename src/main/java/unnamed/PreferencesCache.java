/*
 * Memoizes one PreferenceWrapper per preference name in a static map, so repeated lookups of the
 * same name share one instance.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class PreferencesCache {
    private static HashMap<String, PreferenceWrapper> cache;

    public static PreferenceWrapper getSystemPreferences(Context context) {
        return PreferencesCache.getPreferences("system_sp", context);
    }

    public static PreferenceWrapper getPreferences(String prefName, Context context) {
        if (cache == null) {
            cache = new HashMap();
        }

        if (cache.containsKey(prefName)) {
            return cache.get(prefName);
        }

        // Built from the application context so that the cached wrapper does not hold on to the
        // caller's activity.
        PreferenceWrapper preference = new PreferenceWrapper(context.getApplicationContext(), prefName);
        cache.put(prefName, preference);
        return preference;
    }
}
