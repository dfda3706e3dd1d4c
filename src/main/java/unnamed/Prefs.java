/*
 * Wraps a named SharedPreferences file with short put and get helpers. open keeps a static
 * soft-reference cache by name, so repeated opens reuse the same SharedPreferences object until
 * the garbage collector clears it. After that the object is fetched again and recached, and each
 * call still returns a fresh wrapper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmevik.alarmclock.MainApp;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Prefs {
    private static Map<String, SoftReference<SharedPreferences>> prefsCache = new HashMap<>();
    private SharedPreferences preferences;

    private Prefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Prefs open(String name) {
        SharedPreferences preferences = null;
        // A key can be present with a cleared reference, so a null result falls through to
        // reopening.
        if (prefsCache.containsKey(name)) {
            preferences = prefsCache.get(name).get();
        }

        if (preferences == null) {
            preferences = MainApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
            prefsCache.put(name, new SoftReference<>(preferences));
        }

        return new Prefs(preferences);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }


    /**
     * Each put commits its own editor with apply, which updates memory at once and writes to disk
     * in the background.
     */
    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * The overloads without a default return -1 for a missing key.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, -1);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
