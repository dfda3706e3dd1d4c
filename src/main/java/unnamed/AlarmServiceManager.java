package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.service.MainService;

import java.util.Calendar;

/**
 * The app's settings, kept in the default SharedPreferences, and control of MainService.
 */
public class AlarmServiceManager {
    /** Choices for the first day of the week: labels and Calendar day values, in one order. */
    public static final int[] weekLabelIds = {R.string.week_start_saturday, R.string.week_start_sunday, R.string.week_start_monday};
    public static final int[] weekValues = {Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};

    private static AlarmServiceManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AlarmServiceManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AlarmServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    private boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** Writes pending settings to disk now. */
    public void save() {
        prefs.edit().commit();
    }

    // ----- MainService

    public void start() {
        ServiceStarter.start(context, new Intent(context, MainService.class));
    }

    public AlarmServiceManager getService() {
        return this;
    }

    /** Starts the service again, so it refreshes what it shows. */
    public void restartService() {
        start();
    }

    // ----- ringing

    public boolean isRingtoneOn() {
        return get("key_ringtone_on", true);
    }

    public void setRingtoneOn(boolean on) {
        put("key_ringtone_on", on);
    }

    /** Alarms of groups other than ALARM ring without sound. */
    public boolean isSilent() {
        return !isRingtoneOn();
    }

    public boolean isVibrationOn() {
        return get("key_vibration_on", true);
    }

    public void setVibrationOn(boolean on) {
        put("key_vibration_on", on);
    }

    public boolean isVibrate() {
        return isVibrationOn();
    }

    /** Titles of the ringtones chosen so far, joined; never null. */
    public String getActiveRingNames() {
        return prefs.getString("key_active_rings", "");
    }

    public void setRingtoneName(String name) {
        String names = getActiveRingNames();
        if (name == null || names.contains(name)) {
            return;
        }
        prefs.edit().putString("key_active_rings", names.isEmpty() ? name : names + "|" + name).apply();
    }

    // ----- display

    /** 24-hour clock; defaults to the system's choice. */
    public boolean isHourFormat() {
        return get("key_hour_format", DateFormat.is24HourFormat(context));
    }

    public void setHourFormat(boolean is24) {
        put("key_hour_format", is24);
    }

    /** 0: the service shows its ongoing notification; 1: it does not. */
    public int getNotificationMode() {
        return get("key_notification_mode", 0);
    }

    /** The service is started again so that it shows or drops its notification at once. */
    public void setNotificationMode(int mode) {
        put("key_notification_mode", mode);
        restartService();
    }

    public boolean isReminderOn() {
        return get("key_reminder_on", true);
    }

    public void setReminderOn(boolean on) {
        put("key_reminder_on", on);
    }

    // ----- first start

    public boolean isDefaultsLoaded() {
        return get("key_defaults_loaded", false);
    }

    public void setDefaultsLoaded() {
        put("key_defaults_loaded", true);
    }

    // ----- calendar sync

    public boolean isCalendarOn() {
        return get("key_calendar_sync", false);
    }

    public void setCalendarOn(boolean on) {
        put("key_calendar_sync", on);
    }

    public void setCalendarSyncing(boolean on) {
        setCalendarOn(on);
    }

    public boolean isCalendarSyncEnabled() {
        return isCalendarOn();
    }

    public boolean isEnabled() {
        return isCalendarOn();
    }

    public boolean isActive() {
        return isCalendarOn();
    }

    /** false: the user asked not to be offered calendar sync again. */
    public void setCalendarAsked(boolean ask) {
        put("key_calendar_ask", ask);
    }

    /** True until the sync offer has been shown once; later offers carry "do not ask again". */
    public boolean hasCalendarReminder() {
        return get("key_calendar_offers", 0) == 0;
    }

    public void scheduleCalendarReminder() {
        put("key_calendar_offers", get("key_calendar_offers", 0) + 1);
    }

    /** Whether any firing is stored (the events table has a row). */
    public boolean hasAlarmEntries() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AlarmUriBuilder.CONTENT_URI, new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    // ----- bedside clock

    /** Start of the bedside window in minutes of the day (default 22:00). */
    public int getBedsideStart() {
        return get("key_bedside_start", 22 * 60);
    }

    public void setBedsideStart(int minuteOfDay) {
        put("key_bedside_start", minuteOfDay);
    }

    public int getStartTime() {
        return getBedsideStart();
    }

    /** End of the bedside window in minutes of the day (default 07:00). */
    public int getBedsideEnd() {
        return get("key_bedside_end", 7 * 60);
    }

    public void setBedsideEnd(int minuteOfDay) {
        put("key_bedside_end", minuteOfDay);
    }

    public int getEndTime() {
        return getBedsideEnd();
    }

    /** Open the bedside clock by itself when charging inside the window. */
    public boolean isBedsideAuto() {
        return get("key_bedside_auto", false);
    }

    public void setBedsideAuto(boolean on) {
        put("key_bedside_auto", on);
    }

    public boolean isAutoScreenSaver() {
        return isBedsideAuto();
    }

    /** Minutes (see TimeUtils.indexToDuration; -1 = no limit). */
    public int getBedsideDuration() {
        return get("key_bedside_duration", 30);
    }

    public void setBedsideDuration(int minutes) {
        put("key_bedside_duration", minutes);
    }

    public int getChargeDuration() {
        return get("key_charge_duration", -1);
    }

    public void setChargeDuration(int minutes) {
        put("key_charge_duration", minutes);
    }

    /** How often the bedside offer was shown since resetShownCount. */
    public int getShownCount() {
        return get("key_bedside_shown", 0);
    }

    public void resetShownCount() {
        put("key_bedside_shown", 0);
    }

    public int getSavedYear() {
        return get("key_bedside_year", 0);
    }

    public void setSavedYear(int year) {
        put("key_bedside_year", year);
    }

    public int getSavedDay() {
        return get("key_bedside_day", 0);
    }

    public void setSavedDay(int dayOfYear) {
        put("key_bedside_day", dayOfYear);
    }

    // ----- first day of week

    /** Calendar.SUNDAY .. Calendar.SATURDAY; defaults to the locale's. */
    public int getFirstDayOfWeek() {
        return get("key_start_week", Calendar.getInstance().getFirstDayOfWeek());
    }

    public void setStartWeek(int calendarDay) {
        put("key_start_week", calendarDay);
    }

    /** Label of the first day of the week (one of weekLabelIds). */
    public String getStartWeek() {
        int day = getFirstDayOfWeek();
        for (int i = 0; i < weekValues.length; i++) {
            if (weekValues[i] == day) {
                return context.getString(weekLabelIds[i]);
            }
        }
        return context.getString(weekLabelIds[1]);
    }

    // ----- timer (-1 = not set)

    public int getHours() {
        return get("key_timer_hours", -1);
    }

    public int getMinutes() {
        return get("key_timer_minutes", -1);
    }

    public int getSeconds() {
        return get("key_timer_seconds", -1);
    }

    public void setTimer(int hours, int minutes, int seconds) {
        prefs.edit().putInt("key_timer_hours", hours).putInt("key_timer_minutes", minutes)
                .putInt("key_timer_seconds", seconds).apply();
    }

    /** When the running timer was started (ms), 0 when none runs. */
    public long getStartMillis() {
        return prefs.getLong("key_timer_start", 0);
    }

    public void setStartMillis(long millis) {
        prefs.edit().putLong("key_timer_start", millis).apply();
    }

    public long getDurationMillis() {
        return prefs.getLong("key_timer_duration", 0);
    }

    public void setDurationMillis(long millis) {
        prefs.edit().putLong("key_timer_duration", millis).apply();
    }
}
