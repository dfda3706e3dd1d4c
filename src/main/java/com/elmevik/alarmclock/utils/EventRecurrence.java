/*
 * Holds the fields of an iCalendar RRULE and converts between its text and those fields. parse
 * clears every field, then fills each one from a NAME=value part of the rule; toString writes the
 * fields back out, leaving out any part that still has its default value. Weekdays become
 * single-bit flags by shifting SU left by the weekday index, and timeDayToDayFlag and
 * dayFlagToTimeDay convert between these flags and Time weekdays. byday and bydayNum are parallel
 * arrays, and the count fields limit how many entries toString writes.
 */
package com.elmevik.alarmclock.utils;

import android.text.format.Time;

import java.util.Locale;

/**
 * The fields of an iCalendar RRULE (RFC 5545) value, as kept in the calendar provider's RRULE
 * column: parse reads a rule, toString writes one. Weekdays are flags SU (0x10000) to
 * SA (0x400000); byday entries may carry an ordinal in bydayNum (0 = every such weekday).
 */
public class EventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;

    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;

    /**
     * Indexed by freq, so DAILY (4) and WEEKLY (5) point at their own names; index 0 stands for no
     * frequency.
     */
    private static final String[] FREQ_NAMES = {"", "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    /**
     * Ordered like Time weekdays, so an index here is both the Time weekday and the shift that
     * gives the flag.
     */
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;
    public int wkst = MO;

    public int[] byday = new int[0];
    public int[] bydayNum = new int[0];
    public int bydayCount;
    public int[] bymonthday = new int[0];
    public int bymonthdayCount;
    public int[] bymonth = new int[0];
    public int bymonthCount;

    public void setStartDate(Time startDate) {
        this.startDate = startDate;
    }

    /**
     * Replaces every field with the parts of the rule. Unknown parts are skipped.
     *
     * @throws IllegalArgumentException when FREQ is missing or a value is not a number
     */
    public void parse(String rule) {
        // Every field is reset first, so parsing a second rule into the same object keeps nothing
        // from the first one.
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = MO;
        byday = new int[0];
        bydayNum = new int[0];
        bydayCount = 0;
        bymonthday = new int[0];
        bymonthdayCount = 0;
        bymonth = new int[0];
        bymonthCount = 0;

        // Upper-casing with the root locale makes lowercase rules match the part names whatever
        // the device's language.
        String text = rule.toUpperCase(Locale.ROOT);
        if (text.startsWith("RRULE:")) {
            text = text.substring(6);
        }
        for (String part : text.split(";")) {
            int eq = part.indexOf('=');
            // Parts without '=', or with an empty name, are skipped.
            if (eq <= 0) {
                continue;
            }
            String name = part.substring(0, eq);
            String value = part.substring(eq + 1);
            try {
                if (name.equals("FREQ")) {
                    // The loop starts at 1 so that an empty FREQ value cannot match the blank
                    // entry; an unknown name leaves freq at 0, and the check after the loop
                    // rejects that.
                    for (int i = 1; i < FREQ_NAMES.length; i++) {
                        if (FREQ_NAMES[i].equals(value)) {
                            freq = i;
                        }
                    }
                } else if (name.equals("UNTIL")) {
                    until = value;
                } else if (name.equals("COUNT")) {
                    count = Integer.parseInt(value);
                } else if (name.equals("INTERVAL")) {
                    interval = Integer.parseInt(value);
                } else if (name.equals("WKST")) {
                    wkst = dayFlag(value);
                } else if (name.equals("BYDAY")) {
                    String[] days = value.split(",");
                    byday = new int[days.length];
                    bydayNum = new int[days.length];
                    for (int i = 0; i < days.length; i++) {
                        String day = days[i];
                        // Anything before the last two characters is the ordinal: "-1FR" gives -1,
                        // "+2MO" gives 2, and a bare "MO" gives 0.
                        bydayNum[i] = day.length() > 2 ? Integer.parseInt(day.substring(0, day.length() - 2).replace("+", "")) : 0;
                        // An unknown day name throws from dayFlag with its own message, because
                        // the catch below only handles NumberFormatException.
                        byday[i] = dayFlag(day.substring(day.length() - 2));
                    }
                    bydayCount = days.length;
                } else if (name.equals("BYMONTHDAY")) {
                    bymonthday = parseInts(value);
                    bymonthdayCount = bymonthday.length;
                } else if (name.equals("BYMONTH")) {
                    bymonth = parseInts(value);
                    bymonthCount = bymonth.length;
                }
            } catch (NumberFormatException e) {
                // A number that does not parse is reported with the whole part that contained it.
                throw new IllegalArgumentException("bad rule part: " + part);
            }
        }
        if (freq == 0) {
            throw new IllegalArgumentException("rule without FREQ: " + rule);
        }
    }

    private static int[] parseInts(String value) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    private static int dayFlag(String name) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(name)) {
                // For example, "WE" is at index 3, so SU << 3 gives 0x80000, the value of WE.
                return SU << i;
            }
        }
        throw new IllegalArgumentException("bad day: " + name);
    }

    /** Converts a Time weekday (Time.SUNDAY = 0 .. Time.SATURDAY = 6) to its day flag. */
    public static int timeDayToDayFlag(int timeWeekDay) {
        if (timeWeekDay < Time.SUNDAY || timeWeekDay > Time.SATURDAY) {
            throw new IllegalArgumentException("bad weekday: " + timeWeekDay);
        }
        return SU << timeWeekDay;
    }

    /** Converts a day flag back to a Time weekday. */
    public static int dayFlagToTimeDay(int flag) {
        // Only a flag with a single day bit matches; a mask that combines days throws.
        for (int i = 0; i < 7; i++) {
            if (flag == SU << i) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad day flag: " + flag);
    }

    /** True for a weekly rule on exactly Monday to Friday, each without an ordinal. */
    public boolean repeatsOnEveryWeekDay() {
        // Exactly five entries are required, so a rule with six days is rejected even if it covers
        // Monday to Friday.
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        int mask = 0;
        for (int i = 0; i < bydayCount; i++) {
            // The length check covers a bydayNum array that is shorter than bydayCount.
            if (bydayNum.length > i && bydayNum[i] != 0) {
                return false;
            }
            mask |= byday[i];
        }
        // A repeated day leaves one weekday bit unset, so MO,MO,TU,WE,TH fails this test.
        return mask == (MO | TU | WE | TH | FR);
    }

    @Override
    public String toString() {
        // For example, WEEKLY with byday MO and WE produces "FREQ=WEEKLY;BYDAY=MO,WE".
        StringBuilder sb = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
        if (until != null) {
            sb.append(";UNTIL=").append(until);
        }
        if (count > 0) {
            sb.append(";COUNT=").append(count);
        }
        // An interval of 0 or 1 is not written, because 1 is the default spacing.
        if (interval > 1) {
            sb.append(";INTERVAL=").append(interval);
        }
        // WKST is left out when it is MO, the value parse assumes, so a parse followed by toString
        // gives back the same rule.
        if (wkst != MO) {
            sb.append(";WKST=").append(DAY_NAMES[dayFlagToTimeDay(wkst)]);
        }
        if (bydayCount > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // An ordinal of 0 writes a plain day name, and -1 with FR writes "-1FR".
                if (bydayNum.length > i && bydayNum[i] != 0) {
                    sb.append(bydayNum[i]);
                }
                sb.append(DAY_NAMES[dayFlagToTimeDay(byday[i])]);
            }
        }
        appendList(sb, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendList(sb, "BYMONTH", bymonth, bymonthCount);
        return sb.toString();
    }

    private static void appendList(StringBuilder sb, String name, int[] values, int count) {
        // A count of zero or less writes nothing, so no empty part such as "BYMONTH=" appears.
        if (count <= 0) {
            return;
        }
        sb.append(';').append(name).append('=');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
    }
}
