package unnamed;

import java.util.Calendar;

/**
 * Repeat days of an alarm. Bits 0..6 are the weekdays Monday to Sunday (127 = every day),
 * 128 repeats monthly, 256 yearly, 0 not at all. getType and getGroup give the kind and group id
 * of the query the set belongs to.
 */
public class RepeatSet {
    public static final int EVERY_DAY = 127;
    public static final int MONTHLY = 128;
    public static final int YEARLY = 256;

    private int bits;
    private int type;
    private int group;

    public RepeatSet(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }

    public int getValue() {
        return bits;
    }

    public int getCode() {
        return bits;
    }

    public void setDays(int bits) {
        this.bits = bits;
    }

    /** Day index 0 = Monday .. 6 = Sunday. */
    public boolean containsDay(int index) {
        return (bits & (1 << index)) != 0;
    }

    /** Kind of the owning query (AlarmGroups.getKind). */
    public int getType() {
        return type;
    }

    /** Group id of the owning query. */
    public int getGroup() {
        return group;
    }

    void setOwner(int type, int group) {
        this.type = type;
        this.group = group;
    }

    /** Monday-first index of the calendar's weekday. */
    public static int dayIndex(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
