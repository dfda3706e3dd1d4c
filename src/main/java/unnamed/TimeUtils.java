package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.core.ClockProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date and time helpers: next firing times, formatting in the user's 12/24-hour choice, the
 * default ringtone and small conversions.
 */
public class TimeUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Bedside durations in minutes by list index; -1 runs on with no limit. */
    private static final int[] DURATIONS = {5, 10, 30, 60, -1};

    // ----- next firing

    /**
     * Milliseconds from now to the next firing of a dated alarm. Weekday bits fire on the first
     * listed day at or after the alarm's date (from today on); 128 fires on the same day of
     * every month, 256 once a year; without repeat the result is negative once the time passed.
     */
    public static long millisBetween(RepeatSet repeat, Calendar now, Calendar alarm) {
        Calendar next = atMinute(alarm);
        int bits = repeat == null ? 0 : repeat.getBits();
        if ((bits & RepeatSet.EVERY_DAY) != 0) {
            if (next.before(now)) {
                moveToDate(next, now);
            }
            for (int i = 0; i < 8; i++) {
                if (!next.before(now) && (bits & (1 << RepeatSet.dayIndex(next))) != 0) {
                    break;
                }
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else if ((bits & (RepeatSet.MONTHLY | RepeatSet.YEARLY)) != 0) {
            int field = (bits & RepeatSet.MONTHLY) != 0 ? Calendar.MONTH : Calendar.YEAR;
            int dayOfMonth = next.get(Calendar.DAY_OF_MONTH);
            Calendar base = (Calendar) next.clone();
            base.set(Calendar.DAY_OF_MONTH, 1);
            for (int step = 1; next.before(now) && step < 2000; step++) {
                next = (Calendar) base.clone();
                next.add(field, step);
                if (dayOfMonth > next.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                next.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * As millisBetween for an alarm given by its time of day (its date is ignored): without
     * repeat it fires at that time today, or tomorrow once the time has passed.
     */
    public static long nextOccurrence(RepeatSet repeat, Calendar now, Calendar alarm) {
        Calendar next = atMinute(alarm);
        moveToDate(next, now);
        if (repeat != null && repeat.getBits() != 0) {
            return millisBetween(repeat, now, next);
        }
        if (next.before(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    public static long millisUntilNext(RepeatSet repeat, Calendar now, Calendar alarm) {
        return nextOccurrence(repeat, now, alarm);
    }

    private static Calendar atMinute(Calendar c) {
        Calendar copy = (Calendar) c.clone();
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        return copy;
    }

    private static void moveToDate(Calendar target, Calendar date) {
        target.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    // ----- days

    /**
     * Repeat bits of the labels chosen in the repeat row: weekday labels (RepeatLabels, Monday
     * first) give their day's bit, the every-day label 127, every month 128, every year 256.
     */
    public static int toRepeatBits(List<String> labels, Context context) {
        int bits = 0;
        for (String label : labels) {
            for (int i = 0; i < 7; i++) {
                if (label.equals(RepeatLabels.shortDayNames[i]) || label.equals(RepeatLabels.dayNames[i])) {
                    bits |= 1 << i;
                }
            }
            if (label.equals(context.getString(R.string.repeate_day))) {
                bits |= RepeatSet.EVERY_DAY;
            } else if (label.equals(RepeatLabels.dayNames[7]) || label.equals(context.getString(R.string.repeate_month))) {
                bits |= RepeatSet.MONTHLY;
            } else if (label.equals(RepeatLabels.dayNames[8]) || label.equals(context.getString(R.string.repeate_year))) {
                bits |= RepeatSet.YEARLY;
            }
        }
        return bits;
    }

    /** Key of a day as yyyymmdd with a 1-based month, e.g. 20250105. */
    public static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The day of a dayKey at midnight. */
    public static Calendar calendarOf(int dayKey) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(dayKey / 10000, dayKey / 100 % 100 - 1, dayKey % 100);
        return c;
    }

    /** A new definition of the preset's group, as a new alarm of that group starts with. */
    public static AlarmQuery getQuery(ScenePreset preset) {
        if (preset == null) {
            return null;
        }
        return AlarmQuery.buildAlarm(MainApp.getInstance(), ScenePreset.typeOf(preset.getId())).getFirstQuery();
    }

    /** Days of the 1-based month. */
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static int durationToIndex(int minutes) {
        for (int i = 0; i < DURATIONS.length; i++) {
            if (DURATIONS[i] == minutes) {
                return i;
            }
        }
        return DURATIONS.length - 1;
    }

    public static int indexToDuration(int index) {
        return DURATIONS[index];
    }

    /** The group id a new alarm of the kind gets. */
    public static int resolveAlarmId(int kind) {
        switch (kind) {
            case 1:
                return AlarmGroups.EVERYDAY.getId();
            case 2:
                return AlarmGroups.DATE.getId();
            case 3:
                return AlarmGroups.SCHEDULE.getId();
            default:
                return AlarmGroups.ALARM.getId();
        }
    }

    /** The trailing id of a row URI, or -1 when it has none. */
    public static long idFromUri(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ----- formatting

    /** The app's 24-hour setting (see AlarmServiceManager.isHourFormat). */
    public static boolean is24HourFormat(Context context) {
        return AlarmServiceManager.getInstance(context).isHourFormat();
    }

    public static boolean is24Hour(Context context) {
        return is24HourFormat(context);
    }

    /** "07:30", always 24-hour. */
    public static String format(int hour, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public static String formatTime(int hour, int minute) {
        return format(hour, minute);
    }

    /** Time with AM/PM in 12-hour mode, e.g. "7:30 AM" or "07:30". */
    public static String formatTime(Context context, Calendar c) {
        return formatTime(c, context) + getAmPm(context, c);
    }

    /** Time without the AM/PM marker, e.g. "7:30" or "07:30". */
    public static String formatTime(Calendar c, Context context) {
        return new SimpleDateFormat(is24HourFormat(context) ? "HH:mm" : "h:mm", Locale.getDefault()).format(c.getTime());
    }

    public static String formatTime(Calendar c) {
        return formatTime(MainApp.getInstance(), c);
    }

    /** A minute of the day (0..1439). */
    public static String formatTime(Context context, int minuteOfDay) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        c.set(Calendar.MINUTE, minuteOfDay % 60);
        return formatTime(context, c);
    }

    public static String formatTime(AlarmQuery query) {
        return formatTime(MainApp.getInstance(), query.getCalendar());
    }

    /** " AM" / " PM" in 12-hour mode, empty in 24-hour mode. */
    public static String getAmPm(Context context, Calendar c) {
        if (is24HourFormat(context)) {
            return "";
        }
        return " " + new SimpleDateFormat("a", Locale.getDefault()).format(c.getTime());
    }

    public static String formatDate(Calendar c) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.getTime());
    }

    /** Month and day followed by a space, e.g. "Jan 5 ". */
    public static String formatDate(Calendar c, Context context) {
        return DateUtils.formatDateTime(context, c.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH) + " ";
    }

    public static String formatDate(Context context, Calendar c) {
        return formatDate(c, context);
    }

    /** Short weekday, e.g. "Mon". */
    public static String formatWeekday(Context context, Calendar c) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(c.getTime());
    }

    /** Full weekday, e.g. "Monday". */
    public static String formatDay(Calendar c) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(c.getTime());
    }

    /**
     * Title of a ringing alarm: the label of its definition, or the group's name when it has
     * none, the row is gone or the id names no row (the timer's -10).
     */
    public static String formatEventTitle(Context context, Long alarmId, AlarmGroups group) {
        String label = null;
        Uri uri = ClockProvider.getContentUri(group.getId());
        if (alarmId != null && alarmId >= 0 && uri != null) {
            AlarmEvent event = AlarmDataStore.queryAlarmEvent(context.getContentResolver(), alarmId,
                    ClockProvider.getProjection(group.getId()), uri);
            if (event != null) {
                label = event.query.getLabel();
            }
        } else if (alarmId != null && uri == null) {
            // A schedule has no table: the loaded alarm holding it gives the title, as on the
            // calendar page.
            List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(context, false);
            for (int i = 0; alarms != null && i < alarms.size(); i++) {
                for (AlarmEvent event : alarms.get(i).events) {
                    if (event.trigger.getAlarmId() == alarmId) {
                        label = alarms.get(i).getFirstQuery().getLabel();
                    }
                }
            }
        }
        if (label == null || label.isEmpty()) {
            label = group.getLabel() != null ? group.getLabel() : context.getString(group.getLabelRes());
        }
        return label;
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    // ----- ringtones

    /** The system's alarm sound, for every group. */
    public static Uri getDefaultRingtone(Context context, int groupId) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return uri != null ? uri : Settings.System.DEFAULT_ALARM_ALERT_URI;
    }

    public static Uri getRingUri(Context context, int groupId) {
        return getDefaultRingtone(context, groupId);
    }

    public static Uri getRingtoneUri(Context context, int groupId) {
        return getDefaultRingtone(context, groupId);
    }

    /** Alarm sounds on the device, by title. */
    public static Map<Uri, String> getAppRingtones(Context context) {
        return querySounds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.AudioColumns.IS_ALARM + " != 0");
    }

    /** Ringtones and notification sounds on the device, by title. */
    public static Map<Uri, String> getSystemRingtones(Context context) {
        return querySounds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.AudioColumns.IS_RINGTONE + " != 0 OR " + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " != 0");
    }

    /** Music on the shared storage, by title. */
    public static Map<Uri, String> getLocalRingtones(Context context) {
        return querySounds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0");
    }

    /** Empty when the media store cannot be read (no provider or no storage permission). */
    private static Map<Uri, String> querySounds(Context context, Uri table, String selection) {
        Map<Uri, String> sounds = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(table,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                    selection, null, MediaStore.Audio.Media.TITLE);
            while (c != null && c.moveToNext()) {
                sounds.put(ContentUris.withAppendedId(table, c.getLong(0)), c.getString(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sounds;
    }

    /**
     * Title of the sound, or of the group's default sound when uri is null: the media store's
     * title, else the ringtone's own, else the last part of the URI.
     */
    public static String getRingtoneTitle(Context context, Uri uri, int groupId) {
        if (uri == null) {
            uri = getRingtoneUri(context, groupId);
        }
        for (Map<Uri, String> sounds : new Map[]{getAppRingtones(context), getSystemRingtones(context), getLocalRingtones(context)}) {
            if (sounds.containsKey(uri)) {
                return sounds.get(uri);
            }
        }
        for (RecurrenceRule rule : RingManager.getInstance().getRings()) {
            if (rule.soundPath != null && Uri.parse(rule.soundPath).equals(uri)) {
                return rule.ringName;
            }
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                return ringtone.getTitle(context);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }
}
