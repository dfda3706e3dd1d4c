package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Tells once per calendar day that a new day has begun.
 */
public class DayChecker {

    /** True on the first call of each day (and the very first call), false after. */
    public static boolean isDayChanged(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int today = TimeUtils.dayKey(Calendar.getInstance());
        if (prefs.getInt("key_last_day", 0) == today) {
            return false;
        }
        prefs.edit().putInt("key_last_day", today).apply();
        return true;
    }
}
