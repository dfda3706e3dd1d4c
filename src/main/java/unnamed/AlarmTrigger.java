/*
 * Represents a calendar-provider event together with one reminder offset as an alarm of the
 * schedule kind. A row is loaded by readFromCursor, which fills the fields and turns the RRULE
 * into the editable Repeat through setRule. After the Repeat is edited, recalculate writes it back
 * to an RRULE, and toContentValues and toInsertValues build the event and reminder rows. nextStart
 * finds the next occurrence from startMillis, and getMillisUntilAlarm subtracts the reminder
 * offset from it. Change the start through setStartMillis, which keeps the inherited year, month,
 * day, hour and minutes fields matching startMillis.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.utils.EventRecurrence;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A schedule in the system calendar (CalendarContract): an event with start, end and an RRULE,
 * or one reminder of it (offset in minutes before each start). Kind 3. The date and time fields
 * of AlarmQuery follow the start.
 */
public class AlarmTrigger extends AlarmQuery {
    private static final long MINUTE = 60 * 1000L;
    /**
     * Minutes in a week (10080); offsetText shows an offset in weeks only when it is an exact
     * multiple of this.
     */
    private static final int WEEK_MINUTES = 7 * 24 * 60;

    /** Repeat of the schedule in editable form; recalculate() turns it into the RRULE. */
    public static class Repeat {
        /** 0 does not repeat, 1 repeats. */
        public int kind;
        /** 0 day, 1 week, 2 month, 3 year. */
        public int unit;
        /** Every count units (the rule's INTERVAL). */
        public int count = 1;
        /** Last start allowed, in ms (UNTIL); 0 for none. */
        public long end;
        /** Number of occurrences (COUNT); 0 for no limit. */
        public int times;
        /**
         * Day used by monthly repeats; 0 makes nextStart use the start's day, and toRecurrence
         * writes BYMONTHDAY only when it is above 0.
         */
        public int dayOfMonth;
        /**
         * Filled by setRule from the first BYMONTH value of the rule.
         */
        public int month;
        /** Index 0 = Sunday. */
        public boolean[] weekdays = new boolean[7];

        /**
         * The weekdays array is cloned, so changing the copy's days leaves this Repeat unchanged.
         */
        Repeat copy() {
            Repeat copy = new Repeat();
            copy.kind = kind;
            copy.unit = unit;
            copy.count = count;
            copy.end = end;
            copy.times = times;
            copy.dayOfMonth = dayOfMonth;
            copy.month = month;
            copy.weekdays = weekdays.clone();
            return copy;
        }
    }

    /** type 1: a repeating schedule, so deleting it removes every occurrence. */
    public static class Info {
        public int type;
    }

    /**
     * setRule replaces this object with a new Repeat, so a reference held before that call no
     * longer edits the schedule.
     */
    public Repeat repeat = new Repeat();
    public Info info = new Info();
    /**
     * Set together by setRange.
     */
    public int rangeStart;
    public int rangeEnd;

    /**
     * readFromCursor sets both ids to the row's _ID; toInsertValues uses calendarEventId and falls
     * back to eventId when it is -1.
     */
    private long eventId = -1;
    private long calendarEventId = -1;
    private long startMillis;
    private long endMillis;
    private int allDay;
    private String rrule = "";
    private String description = "";
    private int status = CalendarContract.Events.STATUS_CONFIRMED;
    /**
     * Stays true until a row's ACCOUNT_TYPE says otherwise.
     */
    private boolean local = true;
    private String ownerAccount = "";
    private String appPackage;
    /**
     * Default used until a row gives a non-null MAX_REMINDERS.
     */
    private int maxCount = 5;
    /**
     * Reminder offset in minutes before each start; 0 rings at the start itself.
     */
    private int offset;
    private int method = CalendarContract.Reminders.METHOD_ALERT;

    public AlarmTrigger() {
        // The start is now, cut down to the whole minute, and the end is one hour after it.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        setStartMillis(now.getTimeInMillis());
        endMillis = startMillis + 60 * MINUTE;
    }

    @Override
    void resetToDefault() {
        alarmType = AlarmGroups.SCHEDULE;
    }

    @Override
    public AlarmTrigger copy() throws CloneNotSupportedException {
        // repeat and info are replaced with new objects, so edits to the copy's repeat or info do
        // not reach this object.
        AlarmTrigger copy = (AlarmTrigger) super.copy();
        copy.repeat = repeat.copy();
        copy.info = new Info();
        copy.info.type = info.type;
        return copy;
    }

    // ----- provider rows

    /** Reads a row of the calendar provider's events (CalendarUris.EVENT_PROJECTION). */
    @Override
    public void readFromCursor(Cursor c) {
        int i;
        // Each column is read only if the projection has it; a missing column leaves the current
        // value in place.
        if ((i = c.getColumnIndex(CalendarContract.Events._ID)) >= 0) {
            eventId = c.getLong(i);
            calendarEventId = eventId;
        }
        if ((i = c.getColumnIndex(CalendarContract.Events.TITLE)) >= 0) setLabel(c.getString(i));
        if ((i = c.getColumnIndex(CalendarContract.Events.DESCRIPTION)) >= 0) description = nonNull(c.getString(i));
        if ((i = c.getColumnIndex(CalendarContract.Events.DTSTART)) >= 0) setStartMillis(c.getLong(i));
        // The end falls back to the start and is replaced by DTEND when that is non-null, else by
        // start plus the parsed DURATION.
        endMillis = startMillis;
        if ((i = c.getColumnIndex(CalendarContract.Events.DTEND)) >= 0 && !c.isNull(i)) {
            endMillis = c.getLong(i);
        } else if ((i = c.getColumnIndex(CalendarContract.Events.DURATION)) >= 0 && !c.isNull(i)) {
            endMillis = startMillis + parseDuration(c.getString(i));
        }
        if ((i = c.getColumnIndex(CalendarContract.Events.ALL_DAY)) >= 0) allDay = c.getInt(i);
        if ((i = c.getColumnIndex(CalendarContract.Events.STATUS)) >= 0 && !c.isNull(i)) status = c.getInt(i);
        if ((i = c.getColumnIndex(CalendarContract.Events.ACCOUNT_TYPE)) >= 0) {
            // A null account type is not local.
            local = CalendarContract.ACCOUNT_TYPE_LOCAL.equals(c.getString(i));
        }
        if ((i = c.getColumnIndex(CalendarContract.Events.OWNER_ACCOUNT)) >= 0) ownerAccount = nonNull(c.getString(i));
        if ((i = c.getColumnIndex(CalendarContract.Events.MAX_REMINDERS)) >= 0 && !c.isNull(i)) maxCount = c.getInt(i);
        if ((i = c.getColumnIndex(CalendarContract.Events.CUSTOM_APP_PACKAGE)) >= 0) appPackage = c.getString(i);
        // Besides the rule, this also rebuilds repeat and info.type.
        if ((i = c.getColumnIndex(CalendarContract.Events.RRULE)) >= 0) {
            setRule(c.getString(i));
        }
    }

    /**
     * The event row. A repeating event takes DURATION instead of DTEND, as the provider asks.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, getLabel());
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.ALL_DAY, allDay);
        // All-day events are stored in UTC, others in the device's default zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay == 1 ? Time.TIMEZONE_UTC : TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.STATUS, status);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // Recording this app's package is what isEditable later checks.
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, ownPackage());
        if (TextUtils.isEmpty(rrule)) {
            values.put(CalendarContract.Events.DTEND, endMillis);
            // RRULE is written as null so that an update also removes an earlier rule.
            values.putNull(CalendarContract.Events.RRULE);
        } else {
            values.put(CalendarContract.Events.RRULE, rrule);
            values.put(CalendarContract.Events.DURATION, getDuration());
        }
        return values;
    }

    /** The reminder row, under the event this reminder belongs to. */
    public ContentValues toInsertValues() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, calendarEventId != -1 ? calendarEventId : eventId);
        values.put(CalendarContract.Reminders.MINUTES, offset);
        values.put(CalendarContract.Reminders.METHOD, method);
        return values;
    }

    /** RFC 5545 duration of one occurrence, e.g. "P3600S". */
    public String getDuration() {
        // The length is counted in whole seconds and a negative length counts as 0; a one-hour
        // event gives 3600 and "P3600S".
        return "P" + Math.max(0, (endMillis - startMillis) / 1000) + "S";
    }

    /**
     * Digits build up a number; each unit letter adds that number times its seconds, and every
     * non-digit resets the number. 'M' always counts as minutes. A leading '-' negates the total.
     * For example, "P1DT2H" gives 86400 + 7200 = 93600 s, which is returned as 93600000 ms.
     */
    static long parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long total = 0;
        long number = 0;
        boolean negative = duration.startsWith("-");
        for (char ch : duration.toCharArray()) {
            if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
                continue;
            }
            switch (ch) {
                case 'W': total += number * 7 * 24 * 3600; break;
                case 'D': total += number * 24 * 3600; break;
                case 'H': total += number * 3600; break;
                case 'M': total += number * 60; break;
                case 'S': total += number; break;
                default: break;
            }
            number = 0;
        }
        return (negative ? -total : total) * 1000;
    }

    private static String ownPackage() {
        // Null when no application instance is available.
        return MainApp.getInstance() == null ? null : MainApp.getInstance().getPackageName();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // ----- ids

    /** The provider's event id (-1 when not inserted yet). */
    @Override
    public long getId() {
        return eventId;
    }

    @Override
    public void setId(long id) {
        this.eventId = id;
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setQueryId(long id) {
        // Sets the inherited id, which is kept apart from eventId, the value getId returns.
        this.id = id;
    }

    /** One id per event and reminder offset. */
    @Override
    public long getAlarmId() {
        // For example, event 42 with a 10-minute offset gives 4200010.
        return calendarEventId * 100000L + offset;
    }

    /** Sets the event the schedule (and its reminders) belong to. */
    public void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    public long getCalendarEventId() {
        return calendarEventId;
    }

    // ----- reminder

    public int getOffset() {
        return offset;
    }

    public void setOffset(int minutes) {
        this.offset = minutes;
    }

    public void setMinutes(int minutes) {
        setOffset(minutes);
    }

    public void setRemindBefore(int minutes) {
        setOffset(minutes);
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getRemindBeforeLabel() {
        return offsetText(MainApp.getInstance(), offset);
    }

    public String getOffsetText() {
        return getRemindBeforeLabel();
    }

    /**
     * Examples: 0 gives the at-once text; 20160 gives "2", the weeks word and the before word; 90
     * gives "90", the minutes word and the before word.
     */
    static String offsetText(Context context, int minutes) {
        if (minutes == 0) {
            return context.getString(R.string.notify_time_atonce);
        }
        if (minutes % WEEK_MINUTES == 0) {
            return minutes / WEEK_MINUTES + " " + context.getString(R.string.edit_lang_weeks) + " "
                    + context.getString(R.string.edit_lang_before);
        }
        return minutes + " " + context.getString(R.string.edit_lang_mins) + " "
                + context.getString(R.string.edit_lang_before);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    /** Hour of day at which reminders of an all-day schedule ring. */
    public int getDefaultHour() {
        return 9;
    }

    // ----- start, end, status

    public long getStartMillis() {
        return startMillis;
    }

    /** Also moves the date and time fields to the start. */
    public void setStartMillis(long millis) {
        // Uses the default time zone; month is stored from 1 to 12, while Calendar.MONTH counts
        // from 0.
        this.startMillis = millis;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
    }

    public void setStartTime(long millis) {
        setStartMillis(millis);
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long millis) {
        this.endMillis = millis;
    }

    public void setDuration(int minutes) {
        // Counted from the current start, so set the start first.
        this.endMillis = startMillis + minutes * MINUTE;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = nonNull(description);
    }

    public int getStatus() {
        return status;
    }

    public boolean isLocal() {
        return local;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    /** Written by this app, so the user may edit and delete it here. */
    @Override
    public boolean isEditable() {
        // With no package recorded, the event is editable; with a package recorded but no
        // application instance, ownPackage is null and the event is not editable.
        return appPackage == null || appPackage.equals(ownPackage());
    }

    /** 1 once the schedule has no start left to come. */
    public int getFlag() {
        return nextStart(System.currentTimeMillis()) == -1 ? 1 : 0;
    }

    /** Keeps the end after the start and the date and time fields on the start. */
    public void normalize() {
        // Runs setStartMillis again only to bring the date and time fields back in line with
        // startMillis.
        setStartMillis(startMillis);
        if (endMillis < startMillis) {
            endMillis = startMillis;
        }
    }

    /** An all-day schedule covers whole days; any other ends after it starts. */
    public void validate() {
        // For an all-day schedule, the start moves to local midnight and the end is rounded up to
        // whole days, at least one. For example, a start of 10:00 to 11:00 becomes midnight with
        // an 11-hour span, which becomes 1 day; a 30-hour span becomes 2 days.
        if (allDay == 1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startMillis);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            setStartMillis(c.getTimeInMillis());
            long days = Math.max(1, (endMillis - startMillis + 24 * 60 * MINUTE - 1) / (24 * 60 * MINUTE));
            endMillis = startMillis + days * 24 * 60 * MINUTE;
        } else if (endMillis <= startMillis) {
            // A timed schedule whose end is not after its start gets a one-hour length.
            endMillis = startMillis + 60 * MINUTE;
        }
    }

    // ----- recurrence

    public String getRule() {
        return rrule;
    }

    /** Sets the RRULE (null or empty: no repeat) and the editable repeat from it. */
    public void setRule(String rule) {
        rrule = rule == null ? "" : rule;
        // The Repeat is reset before parsing, so days and values from an earlier rule are not
        // kept.
        repeat = new Repeat();
        if (!rrule.isEmpty()) {
            EventRecurrence r = new EventRecurrence();
            try {
                r.parse(rrule);
            } catch (IllegalArgumentException e) {
                // An unparsable rule is dropped, and the schedule is treated as not repeating.
                rrule = "";
                info.type = 0;
                return;
            }
            // Frequencies are counted from DAILY, the same 0–3 unit codes that toRecurrence adds
            // back to DAILY.
            repeat.kind = r.freq >= EventRecurrence.DAILY ? 1 : 0;
            repeat.unit = Math.max(0, r.freq - EventRecurrence.DAILY);
            repeat.count = Math.max(1, r.interval);
            repeat.times = r.count;
            repeat.end = r.until == null ? 0 : parseUntil(r.until);
            for (int i = 0; i < r.bydayCount; i++) {
                // Each BYDAY flag becomes a weekday index where 0 is Sunday.
                repeat.weekdays[EventRecurrence.dayFlagToTimeDay(r.byday[i])] = true;
            }
            // Only the first BYMONTHDAY and the first BYMONTH values are kept.
            if (r.bymonthdayCount > 0) {
                repeat.dayOfMonth = r.bymonthday[0];
            }
            if (r.bymonthCount > 0) {
                repeat.month = r.bymonth[0];
            }
        }
        info.type = repeat.kind != 0 ? 1 : 0;
    }

    /** The RRULE of the repeat, with the start's weekday or day when the repeat names none. */
    public void recalculate() {
        if (repeat.kind == 0) {
            rrule = "";
            info.type = 0;
            return;
        }
        EventRecurrence r = toRecurrence();
        rrule = r.toString();
        info.type = 1;
    }

    private EventRecurrence toRecurrence() {
        EventRecurrence r = new EventRecurrence();
        // The reverse of the mapping in setRule: unit 0 to 3 gives DAILY up to three steps above
        // it.
        r.freq = EventRecurrence.DAILY + repeat.unit;
        r.interval = repeat.count;
        r.count = repeat.times;
        if (repeat.end > 0) {
            // UNTIL is written in the UTC basic form, for example 20240101T000000Z.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            r.until = f.format(repeat.end);
        }
        if (repeat.unit == 1) {
            // The chosen weekdays are packed into the first n slots in Sunday-first order;
            // bydayNum stays all zero, so no ordinal is attached. With no day chosen, bydayCount
            // is 0.
            int n = 0;
            int[] days = new int[7];
            for (int i = 0; i < 7; i++) {
                if (repeat.weekdays[i]) {
                    days[n++] = EventRecurrence.timeDayToDayFlag(i);
                }
            }
            r.byday = days;
            r.bydayNum = new int[7];
            r.bydayCount = n;
        } else if (repeat.unit == 2 && repeat.dayOfMonth > 0) {
            r.bymonthday = new int[]{repeat.dayOfMonth};
            r.bymonthdayCount = 1;
        }
        Time start = new Time();
        start.set(startMillis);
        r.setStartDate(start);
        return r;
    }

    static long parseUntil(String until) {
        // Parsed as UTC; anything that fails to parse gives 0, which means no end date.
        Time time = new Time(Time.TIMEZONE_UTC);
        try {
            time.parse(until);
        } catch (RuntimeException e) {
            return 0;
        }
        return time.toMillis(false);
    }

    /** The repeat in words, e.g. "Weekly on Monday". */
    public String describe() {
        Context context = MainApp.getInstance();
        if (repeat.kind == 0) {
            return context.getString(R.string.does_not_repeat);
        }
        String text = RecurrenceSummary.describe(context, context.getResources(), toRecurrence(), true);
        // A null summary is shown as an empty string.
        return text == null ? "" : text;
    }

    // ----- firing time

    /**
     * Start of the first occurrence at or after the given time, or -1 when none is left.
     */
    long nextStart(long from) {
        if (repeat.kind == 0) {
            // A non-repeating schedule has only its own start, which counts when it is not before
            // from.
            return startMillis >= from ? startMillis : -1;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        int step = Math.max(1, repeat.count);
        boolean[] weekdays = repeat.weekdays;
        boolean anyDay = false;
        for (boolean b : weekdays) {
            anyDay |= b;
        }
        // A monthly repeat with no day of its own uses the start's day of the month.
        int dayOfMonth = repeat.dayOfMonth > 0 ? repeat.dayOfMonth : start.get(Calendar.DAY_OF_MONTH);
        int n = 0;
        Calendar c = (Calendar) start.clone();
        // Walks at most 100000 candidate dates from the start and returns -1 if none matches
        // within them.
        for (int i = 0; i < 100000; i++) {
            boolean occurs;
            if (repeat.unit == 1) {
                int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
                // Weekday index 0 is Sunday, the same as the weekdays array; with no day chosen,
                // only the start's own weekday occurs.
                occurs = anyDay ? weekdays[weekday] : weekday == start.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (repeat.unit == 2) {
                occurs = c.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
            } else if (repeat.unit == 3) {
                occurs = c.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)
                        && c.get(Calendar.MONTH) == start.get(Calendar.MONTH);
            } else {
                occurs = true;
            }
            long t = c.getTimeInMillis();
            if (occurs) {
                // n counts the earlier occurrences, so times = 3 allows the occurrences where n is
                // 0, 1 and 2. Passing UNTIL or that count ends the series.
                if ((repeat.end > 0 && t > repeat.end) || (repeat.times > 0 && n >= repeat.times)) {
                    return -1;
                }
                // Occurrences before from are only counted. For example, daily with step 2 from
                // Monday 08:00, asked from Tuesday 09:00: Monday is counted, then Wednesday 08:00
                // is returned.
                if (t >= from) {
                    return t;
                }
                n++;
            }
            advance(c, start, step, dayOfMonth);
        }
        return -1;
    }

    private void advance(Calendar c, Calendar start, int step, int dayOfMonth) {
        switch (repeat.unit) {
            case 0:
                c.add(Calendar.DAY_OF_YEAR, step);
                break;
            case 1:
                // Weekly repeats move one day at a time; on reaching the start's weekday again
                // with a step above 1, they skip step − 1 further weeks. For example, with step 2,
                // Monday and Wednesday: Mon, Wed, then the Monday two weeks after the first.
                c.add(Calendar.DAY_OF_YEAR, 1);
                if (step > 1 && c.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)) {
                    c.add(Calendar.WEEK_OF_YEAR, step - 1);
                }
                break;
            case 2:
                // Moving from day 1 keeps month addition from rolling over a short month. If the
                // wanted day does not exist in that month, c stays on the 1st and fails the occurs
                // check, so that month is skipped. For example, the 31st goes from January to
                // February 1 (no match) and then to March 31.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, step);
                if (dayOfMonth <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }
                break;
            default:
                // Same for years: a February 29 start stays on the 1st in non-leap years, which do
                // not match.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.YEAR, step);
                int wanted = start.get(Calendar.DAY_OF_MONTH);
                if (wanted <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    c.set(Calendar.DAY_OF_MONTH, wanted);
                }
                break;
        }
    }

    /**
     * Time from the given moment to the next reminder (start minus the offset); negative when no
     * start is left.
     */
    @Override
    public long getMillisUntilAlarm(long timeMillis) {
        // Searches for a start at least offset minutes after timeMillis, so a reminder already
        // passed is not picked. For example, a daily 09:00 start with offset 10, asked at 08:55,
        // gives the next day's 09:00, minus 10 minutes, minus 08:55.
        long start = nextStart(timeMillis + offset * MINUTE);
        if (start == -1) {
            // With no start left, the value is counted from the first start minus the offset, with
            // one more millisecond taken off.
            return startMillis - offset * MINUTE - timeMillis - 1;
        }
        return start - offset * MINUTE - timeMillis;
    }

    @Override
    public String toString() {
        return super.toString() + "{event=" + eventId + ", parent=" + calendarEventId
                + ", start=" + startMillis + ", end=" + endMillis + ", allDay=" + allDay
                + ", rule=" + rrule + ", offset=" + offset + ", description=" + description + "}";
    }
}
