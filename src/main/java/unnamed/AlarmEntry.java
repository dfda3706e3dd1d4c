/*
 * Holds one stored alarm as a database row and moves it between a Calendar, a Cursor and
 * ContentValues, using the column order in COLUMNS. Entries are built from a calendar (optionally
 * with type settings from an AlarmQuery) or read back from a provider query. The provider URI and
 * the default ringtone both depend on alarmType. Helper methods derive related moments from the
 * stored fields, such as reminders before the alarm, the expiry check and the snooze time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.core.ClockProvider;

import java.util.Calendar;

public class AlarmEntry extends AlarmQuery {

    /**
     * readFromCursor reads by position, so cursors must be queried with these columns in exactly
     * this order.
     */
    public static final String[] COLUMNS = {
            "_id",
            "year",
            "month",
            "day",
            "hour",
            "minutes",
            "label",
            "vibrate",
            "ringtone",
            "alarm_id",
            "alarm_state",
            "alarm_type",
            "ringtone_length_mode",
            "remind_mode"
    };


    public boolean enabled = false;
    /**
     * Vibrate for alarm
     **/
    public boolean vibrate;


    /**
     * 当前闹钟状态
     */
    public int alarmState;

    /**
     * Boxed so a NULL database value can stay null; readFromCursor leaves it unchanged when column
     * 9 is NULL.
     */
    public Long alarmId;

    /**
     * 提醒模式
     */
    public int remindMode;

    public AlarmEntry() {
    }

    /**
     * The cursor must already be positioned on a row and queried with COLUMNS in order.
     */
    public AlarmEntry(Cursor c) {
        readFromCursor(c);
    }

    public AlarmEntry(Calendar c) {
        // -1 marks an entry not yet inserted; toContentValues then omits _id.
        id = -1;
        setFromCalendar(c);


        label = "";
        vibrate = false;
        // A null ringtone is stored as SQL NULL, and readFromCursor turns NULL back into the
        // type's default ringtone.
        ringtone = null;
        alarmState = 0;
    }


    /**
     * Type-specific settings from query are applied after the calendar fields and the defaults set
     * by this(c).
     */
    public AlarmEntry(Calendar c, AlarmQuery query) {
        this(c);
        alarmId = query.getAlarmId();
        alarmType = query.getType();
        ringtoneLengthMode = query.getRingtoneLengthMode();
        remindMode = query.getRemindMode();
    }

    public void setFromCalendar(Calendar c) {
        year = c.get(Calendar.YEAR);
        // Calendar's zero-based month (January = 0) is stored as is, and getCalendar passes it
        // back unchanged.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
    }

    @Override
    public Calendar getCalendar() {
        // Fields not set here, such as time zone, come from the current instance; seconds and
        // milliseconds are zeroed so an alarm at 7:30 is exactly 07:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Uri getUri() {
        return ClockProvider.getContentUri(alarmType.getId());
    }

    public Calendar getTwoHoursBefore() {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.HOUR_OF_DAY, -2);
        return calendar;
    }

    public Calendar getFiveMinutesBefore() {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.MINUTE, -5);
        return calendar;
    }

    public boolean isExpired() {

        Calendar now = Calendar.getInstance();
        Calendar alarmCal = getCalendar();
        // Six seconds of grace: an alarm at 07:30 counts as expired only after 07:30:06.
        alarmCal.add(Calendar.SECOND, 6);
        if (now.after(alarmCal)) {
            return true;
        }
        return false;
    }

    public Calendar getTwelveHoursLater() {
        Calendar calendar = getCalendar();
        // Adding to HOUR moves 12 hours forward and rolls into the next day when needed, e.g.
        // 20:00 becomes 08:00 the following day.
        calendar.add(Calendar.HOUR, 12);
        return calendar;
    }


    /**
     * 获取本次贪睡时长, 单位分钟
     */
    public int getSnoozeDuration() {

        int min = 0;

        // SPECIAL alarms get 5 minutes while the snooze count is 0, 1 or 2, and 10 minutes from
        // the fourth snooze on; every other type always gets 10.
        if (alarmType == AlarmGroups.SPECIAL &&
                AlarmRepository.getInstance().getSnoozeTimes(this) < 3) {
            min = 5;
        } else {
            min = Integer.parseInt("10");
        }
        return min;
    }

    /**
     * Repeats the 5-or-10 rule of getSnoozeDuration, so both must change together; the offset is
     * added to now, not to the scheduled alarm time.
     */
    public Calendar getSnoozeCalendar(Context context) {

        int min = 0;

        if (alarmType == AlarmGroups.SPECIAL &&
                AlarmRepository.getInstance().getSnoozeTimes(this) < 3) {
            min = 5;
        } else {
            min = Integer.parseInt("10");
        }

        // Snoozing at 07:33 an alarm set for 07:30 gives 07:38 or 07:43.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, min);
        return calendar;
    }

    public String getLabelOrDefault(Context context) {
        // An empty label shows the group's name string instead.
        return label.isEmpty() ? context.getResources().getString(alarmType.getNameResId()) : label;
    }

    public int getAutoSilenceMinutes(Context context) {

        // The preference is stored as a string with default "10"; negative values are clamped to
        // 0, and a non-numeric string makes parseInt throw NumberFormatException.
        int autoSilence = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("key_auto_silence", "10"));
        if (autoSilence < 0) {
            autoSilence = 0;
        }

        return autoSilence;
    }


    @Override
    public boolean equals(Object o) {
        // Compare based on id
        if (!(o instanceof AlarmEntry))
            return false;
        AlarmEntry rhs = (AlarmEntry) o;
        // Only id is compared, so two entries that were never inserted (both id -1) are equal;
        // hashCode uses the same id.
        return id == rhs.id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    void initColumns() {
        // Registers COLUMNS with AlarmQuery as this type's column list.
        setColumns(COLUMNS);
    }


    @Override
    public long getMillisUntilAlarm() {

        Calendar current = Calendar.getInstance();
        Calendar existingAlarm = Calendar.getInstance();
        // Only hour and minute come from this entry; the date, seconds and milliseconds are those
        // of the current instant, and TimeUtils.millisUntilNext applies the repeat mask.
        existingAlarm.set(Calendar.HOUR_OF_DAY, getHour());
        existingAlarm.set(Calendar.MINUTE, getMinute());

        return TimeUtils.millisUntilNext(getRepeatMask(), current, existingAlarm);
    }

    @Override
    public long getMillisUntilAlarm(long timeMillis) {

        Calendar current = Calendar.getInstance();
        // Same as above but measured from timeMillis; the alarm calendar still takes its date from
        // the real current time.
        current.setTimeInMillis(timeMillis);
        Calendar existingAlarm = Calendar.getInstance();
        existingAlarm.set(Calendar.HOUR_OF_DAY, getHour());
        existingAlarm.set(Calendar.MINUTE, getMinute());

        return TimeUtils.millisUntilNext(getRepeatMask(), current, existingAlarm);

    }

    public AlarmEntry copyKeepingId() throws CloneNotSupportedException {

        AlarmEntry copy = (AlarmEntry) super.copy();
        // alarmId is set from this entry explicitly after AlarmQuery's copy; clone and copy both
        // delegate here.
        copy.alarmId = this.alarmId;
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copyKeepingId();
    }

    @Override
    public AlarmQuery copy() throws CloneNotSupportedException {
        return this.copyKeepingId();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(1 + COLUMNS.length);
        if (id != -1) {
            values.put("_id", id);
        }
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("label", label);
        // Stored as 1 or 0; readFromCursor treats only 1 as true.
        values.put("vibrate", vibrate ? 1 : 0);

        if (ringtone == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", ringtone.toString());
        }

        values.put("alarm_id", alarmId);

        values.put("alarm_state", alarmState);

        // Stored by group id and mapped back with AlarmGroups.fromId when read.
        values.put("alarm_type", alarmType.getId());
        values.put("ringtone_length_mode", ringtoneLengthMode);
        values.put("remind_mode", remindMode);

        return values;
    }

    @Override
    public void readFromCursor(Cursor c) {

        // Indexes are positions in COLUMNS.
        id = c.getLong(0);
        year = c.getInt(1);
        month = c.getInt(2);
        day = c.getInt(3);
        hour = c.getInt(4);
        minutes = c.getInt(5);

        label = c.getString(6);
        vibrate = c.getInt(7) == 1;

        if (!c.isNull(9)) {
            alarmId = c.getLong(9);
        }

        alarmState = c.getInt(10);
        alarmType = AlarmGroups.fromId(c.getInt(11));

        ringtoneLengthMode = c.getInt(12);
        remindMode = c.getInt(13);

        // -1 means no stored value: remindMode becomes 0, and ringtoneLengthMode becomes 3 for
        // SPECIAL and 1 otherwise, so alarmType must be read first.
        if (remindMode == -1) {
            // 设置默认的模式
            remindMode = 0;
        }

        if (ringtoneLengthMode == -1) {
            if (alarmType == AlarmGroups.SPECIAL) {
                ringtoneLengthMode = 3;
            } else {
                ringtoneLengthMode = 1;
            }
        }


        // No Context is passed in, so the application context from MainApp is used; the default
        // depends on alarmType read above.
        if (c.isNull(8)) {
            ringtone = TimeUtils.getDefaultRingtone(MainApp.getInstance().getApplicationContext(),
                    alarmType.getId());
        } else {
            ringtone = Uri.parse(c.getString(8));
        }
    }

}
