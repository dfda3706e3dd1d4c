/*
 * Base for alarm definitions: it holds the fields of one stored row, reads them from a Cursor by
 * column name and derives the next firing time from the date, time and repeat set. Static helpers
 * build new, unsaved alarms for each group kind, plus the default events stored on first start.
 * Many getters and setters are aliases over one field, so a change made through one is seen
 * through all. The repeat set is stamped with the current group each time it is read. Copies get
 * their own RepeatSet; Object.clone copies the other fields shallowly.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elmevik.alarmclock.framework.core.ClockProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One alarm definition: a time (and for dated kinds a date), repeat days, label, ringtone and
 * the group it belongs to. Stored rows are read by column name. Month is 1-based in definitions;
 * AlarmEntry keeps Calendar's 0-based month and overrides getCalendar.
 */
public abstract class AlarmQuery implements Cloneable {

    /**
     * -1 marks a definition with no stored row yet; AlarmEvent.save checks getEventId() against it
     * for calendar schedules.
     */
    public long id = -1;
    public int year;
    /**
     * 1-based; 0 means the definition has no date, and getCalendar and nextTimeFromNow branch on
     * that.
     */
    public int month;
    public int day;
    public int hour;
    public int minutes;
    public String label = "";
    public Uri ringtone;
    public AlarmGroups alarmType = AlarmGroups.ALARM;
    public int ringtoneLengthMode = 1;

    /**
     * Not read from the cursor; only setSecond changes it. getCalendar uses it for the seconds of
     * the firing time.
     */
    private int second;
    private boolean enabled = true;
    private boolean vibrate = true;
    private int snoozeState;
    private int remindMode;
    private int type;
    private String describe = "";
    private RepeatSet repeatSet = new RepeatSet(0);
    /**
     * Null means getColumns falls back to the provider projection for the current group.
     */
    private String[] columns;

    /**
     * Both hooks run inside this constructor, before any subclass field initializers, so an
     * override must not depend on the subclass's own fields. Both are empty here.
     */
    public AlarmQuery() {
        initColumns();
        resetToDefault();
    }

    void initColumns() {
    }

    void resetToDefault() {
    }

    // ----- default alarms and construction helpers

    /**
     * Default events of a group, as stored on first start: the group's times with its repeat
     * days. Only groups of kind 1 have defaults.
     */
    public static List<AlarmEvent> queryGroup(Context context, AlarmGroups group) {
        List<AlarmEvent> events = new ArrayList<AlarmEvent>();
        if (group.getKind() != 1) {
            return events;
        }
        // WEEKDAYS gets two events, at 10:00 and 15:00. Every other kind-1 group gets four, at
        // 9:00, 12:00, 15:00 and 18:00. All of them use the group's default repeat bits.
        int[] hours = group == AlarmGroups.WEEKDAYS ? new int[]{10, 15} : new int[]{9, 12, 15, 18};
        // Uses the group's string resource, not a label set through setLabel, unlike buildAlarm.
        String label = context.getString(group.getLabelRes());
        for (int hour : hours) {
            PlainAlarm alarm = new PlainAlarm();
            alarm.setGroupId(group.getId());
            alarm.setHour(hour);
            alarm.setMinute(0);
            alarm.setRepeatSet(new RepeatSet(group.getDefaultRepeat()));
            alarm.setLabel(label);
            alarm.setRingtoneUri(TimeUtils.getDefaultRingtone(context, group.getId()));
            events.add(new AlarmEvent(alarm));
        }
        return events;
    }

    public static Alarm buildAlarm(Context context, AlarmGroups group) {
        return buildAlarm(context, group, Calendar.getInstance());
    }

    /**
     * A new, unsaved alarm of the group at the given time: a TimeOfDayTrigger for kind 4, a
     * dated DayOfMonthRecurrence for kind 2, the group's default events for kind 1 and a
     * one-hour calendar schedule for kind 3.
     */
    public static Alarm buildAlarm(Context context, AlarmGroups group, Calendar time) {
        AlarmQuery query;
        switch (group.getKind()) {
            case 1:
                // Kind 1 has no single definition: the Alarm wraps all of the group's default
                // events.
                return new Alarm(queryGroup(context, group));
            case 2:
                query = new DayOfMonthRecurrence();
                query.setYear(time.get(Calendar.YEAR));
                // Calendar months are 0-based and definitions are 1-based. For example, March
                // gives 2 + 1 = 3.
                query.setMonth(time.get(Calendar.MONTH) + 1);
                query.setDay(time.get(Calendar.DAY_OF_MONTH));
                break;
            case 3:
                AlarmTrigger trigger = new AlarmTrigger();
                trigger.setGroupId(group.getId());
                trigger.setStartMillis(time.getTimeInMillis());
                // The end is 60 * 60 * 1000 = 3,600,000 ms after the start.
                trigger.setEndMillis(time.getTimeInMillis() + 60 * 60 * 1000);
                trigger.setLabel(group.getLabel() != null ? group.getLabel() : "");
                Alarm alarm = new Alarm(trigger);
                // The schedule is also added to the alarm's events, wrapped in an AlarmEvent.
                alarm.events.add(new AlarmEvent(trigger));
                return alarm;
            // Kind 4, and any kind not listed, such as ALL with kind 0, gets a TimeOfDayTrigger.
            default:
                query = new TimeOfDayTrigger();
                break;
        }
        query.setGroupId(group.getId());
        query.setHour(time.get(Calendar.HOUR_OF_DAY));
        query.setMinute(time.get(Calendar.MINUTE));
        query.setRepeatSet(new RepeatSet(group.getDefaultRepeat()));
        query.setLabel(group.getLabel() != null ? group.getLabel() : "");
        query.setRingtoneUri(TimeUtils.getDefaultRingtone(context, group.getId()));
        // SPECIAL starts with length mode 3, the same value readFromCursor uses when a SPECIAL row
        // stores -1.
        if (group == AlarmGroups.SPECIAL) {
            query.setRingtoneType(3);
        }
        return new Alarm(new AlarmEvent(query));
    }

    public static Alarm createAlarm(Context context, AlarmGroups group) {
        return buildAlarm(context, group);
    }

    // ----- copying

    public AlarmQuery copy() throws CloneNotSupportedException {
        AlarmQuery copy = (AlarmQuery) super.clone();
        // The repeat set is rebuilt from its bits, so editing the copy's repeat days leaves the
        // original unchanged. A null set stays null.
        copy.repeatSet = repeatSet == null ? null : new RepeatSet(repeatSet.getBits());
        return copy;
    }

    /**
     * Does the same as copy.
     */
    public AlarmQuery duplicate() throws CloneNotSupportedException {
        AlarmQuery copy = (AlarmQuery) super.clone();
        copy.repeatSet = repeatSet == null ? null : new RepeatSet(repeatSet.getBits());
        return copy;
    }

    // ----- storage

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setEvent(String[] columns) {
        setColumns(columns);
    }

    public String[] getColumns() {
        return columns != null ? columns : ClockProvider.getProjection(alarmType.getId());
    }

    public Uri getContentUri() {
        return ClockProvider.getContentUri(alarmType.getId());
    }

    /**
     * Reads every known column the cursor holds; columns it lacks keep their values.
     */
    public void readFromCursor(Cursor c) {
        int i;
        // Each column is read only when the cursor has it, so a partial projection leaves the
        // other fields as they were.
        if ((i = c.getColumnIndex("_id")) >= 0) id = c.getLong(i);
        if ((i = c.getColumnIndex("year")) >= 0) year = c.getInt(i);
        if ((i = c.getColumnIndex("month")) >= 0) month = c.getInt(i);
        if ((i = c.getColumnIndex("day")) >= 0) day = c.getInt(i);
        if ((i = c.getColumnIndex("hour")) >= 0) hour = c.getInt(i);
        if ((i = c.getColumnIndex("minutes")) >= 0) minutes = c.getInt(i);
        // Only a stored 1 counts as true; 0 or any other value gives false.
        if ((i = c.getColumnIndex("enabled")) >= 0) enabled = c.getInt(i) == 1;
        if ((i = c.getColumnIndex("vibrate")) >= 0) vibrate = c.getInt(i) == 1;
        if ((i = c.getColumnIndex("label")) >= 0) label = c.isNull(i) ? "" : c.getString(i);
        if ((i = c.getColumnIndex("ringtone")) >= 0) ringtone = c.isNull(i) ? null : Uri.parse(c.getString(i));
        // alarm_type is read before ringtone_length_mode, so the -1 fallback below sees this row's
        // group rather than the previous one.
        if ((i = c.getColumnIndex("alarm_type")) >= 0) alarmType = AlarmGroups.fromId(c.getInt(i));
        if ((i = c.getColumnIndex("repeate_bit")) >= 0) repeatSet = new RepeatSet(c.getInt(i));
        if ((i = c.getColumnIndex("snooze_state")) >= 0) snoozeState = c.getInt(i);
        if ((i = c.getColumnIndex("alarm_describe")) >= 0) describe = c.isNull(i) ? "" : c.getString(i);
        if ((i = c.getColumnIndex("ringtone_length_mode")) >= 0) {
            ringtoneLengthMode = c.getInt(i);
            // -1 resolves by group: SPECIAL gets 3 and every other group gets 1.
            if (ringtoneLengthMode == -1) {
                ringtoneLengthMode = alarmType == AlarmGroups.SPECIAL ? 3 : 1;
            }
        }
        if ((i = c.getColumnIndex("remind_mode")) >= 0) {
            // Negative stored values become 0.
            remindMode = Math.max(0, c.getInt(i));
        }
    }

    // ----- time

    /**
     * The definition's own date (this year when it names no year, today when it has no date) at
     * hour:minute.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Month 0 keeps today's date. Otherwise year 0 means the current year. For example, year
        // 0, month 12, day 25 gives 25 December this year, at hour:minutes.
        if (month != 0) {
            calendar.set(year != 0 ? year : calendar.get(Calendar.YEAR), month - 1, day);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, second);
        // The milliseconds are zeroed, so the result depends only on the date, hour, minutes and
        // second fields.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Calendar getTime() {
        return getCalendar();
    }

    public long getEventTime() {
        return getCalendar().getTimeInMillis();
    }

    /** Milliseconds from the given time to the next firing; negative once a dated alarm passed. */
    public long timeUntil(long timeMillis) {
        return getMillisUntilAlarm(timeMillis);
    }

    public long getMillisUntilAlarm() {
        return nextTimeFromNow();
    }

    public long getMillisUntilAlarm(long timeMillis) {
        return nextTimeFromNow(timeMillis);
    }

    public long nextTimeFromNow() {
        return nextTimeFromNow(System.currentTimeMillis());
    }

    public long nextTimeFromNow(long timeMillis) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(timeMillis);
        // Undated definitions go to TimeUtils.nextOccurrence, dated ones to
        // TimeUtils.millisBetween. Each call gets the repeat set, the start time and the firing
        // time from getCalendar.
        if (month == 0) {
            return TimeUtils.nextOccurrence(getRepeatSet(), from, getCalendar());
        }
        return TimeUtils.millisBetween(getRepeatSet(), from, getCalendar());
    }

    // ----- fields

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The definition row this query stands for; AlarmEntry rows point back to it. */
    public long getAlarmId() {
        return id;
    }

    public long getEventId() {
        return id;
    }

    public void setEventId(long eventId) {
        this.id = eventId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public int getDayOfMonth() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinute(int minute) {
        this.minutes = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getLabel() {
        // Never returns null, even if the public field was set to null directly.
        return label == null ? "" : label;
    }

    public void setLabel(String label) {
        // Null is stored as an empty string.
        this.label = label == null ? "" : label;
    }

    public String getDescribe() {
        return describe;
    }

    public String getName() {
        return alarmType.getName();
    }

    public int getSnoozeState() {
        return snoozeState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked) {
        setEnabled(checked);
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Enabled definitions have a next firing to register after they are saved. */
    public boolean isCalendarEvent() {
        return enabled;
    }

    /** True for calendar schedules this app created and may edit (see AlarmTrigger). */
    public boolean isEditable() {
        return false;
    }

    /**
     * The repeat set, stamped with this query's kind and group (RepeatSet.getType/getGroup).
     */
    public RepeatSet getRepeatSet() {
        // setOwner runs on every read, so a group changed through setGroup is reflected the next
        // time the set is read.
        if (repeatSet != null) {
            repeatSet.setOwner(alarmType.getKind(), alarmType.getId());
        }
        return repeatSet;
    }

    public RepeatSet getRepeat() {
        return getRepeatSet();
    }

    public RepeatSet getDays() {
        return getRepeatSet();
    }

    public RepeatSet getRepeatMask() {
        return getRepeatSet();
    }

    public RepeatSet getSchedule() {
        return getRepeatSet();
    }

    public RepeatSet getMode() {
        return getRepeatSet();
    }

    public void setRepeatSet(RepeatSet repeatSet) {
        this.repeatSet = repeatSet;
    }

    public void setRepeat(RepeatSet repeatSet) {
        setRepeatSet(repeatSet);
    }

    public AlarmGroups getGroup() {
        return alarmType;
    }

    public AlarmGroups getType() {
        return alarmType;
    }

    public AlarmGroups getAlarmType() {
        return alarmType;
    }

    public AlarmGroups getTrigger() {
        return alarmType;
    }

    public AlarmGroups getSettings() {
        return alarmType;
    }

    public void setGroup(int groupId) {
        // Unknown ids become ALARM through AlarmGroups.fromId.
        this.alarmType = AlarmGroups.fromId(groupId);
    }

    public void setGroupId(int groupId) {
        setGroup(groupId);
    }

    /** A sub-type (such as a scene preset id) kept beside the group; it does not change it. */
    public void setType(int type) {
        this.type = type;
    }

    public Uri getRingtone() {
        return ringtone;
    }

    public Uri getRingtoneUri() {
        return ringtone;
    }

    public void setRingtoneUri(Uri ringtone) {
        this.ringtone = ringtone;
    }

    public void setSound(Uri ringtone) {
        setRingtoneUri(ringtone);
    }

    /** 1, 2 or 3: the ringtone plays 1, 3 or 5 minutes. */
    public int getRingtoneLengthMode() {
        return ringtoneLengthMode;
    }

    public int getRingtoneType() {
        return ringtoneLengthMode;
    }

    public void setRingtoneType(int mode) {
        this.ringtoneLengthMode = mode;
    }

    public int getRemindMode() {
        return remindMode;
    }

    public int getRemindBefore() {
        return remindMode;
    }

    public void setReminderOffset(int remindMode) {
        this.remindMode = remindMode;
    }

    @Override
    public String toString() {
        // Reads the repeat field directly, without stamping an owner, and prints "-" when it is
        // null.
        return getClass().getSimpleName() + "{id=" + id + ", group=" + alarmType.getId()
                + ", date=" + year + "-" + month + "-" + day + ", time=" + hour + ":" + minutes
                + ", enabled=" + enabled + ", vibrate=" + vibrate + ", label=" + label
                + ", ringtone=" + ringtone + ", repeat=" + (repeatSet == null ? "-" : repeatSet.getBits())
                + ", length=" + ringtoneLengthMode + ", remind=" + remindMode
                + ", snooze=" + snoozeState + ", describe=" + describe + "}";
    }
}
