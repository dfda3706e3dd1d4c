package unnamed;

import com.elmevik.alarmclock.R;

/**
 * The alarm types. Each group has a stored id (the alarm_type column), a kind that names its
 * table and editor (1 healthy, 2 calendar, 3 calendar-provider schedule, 4 event), a default
 * label, an icon, a rank for arbitration between ringing alarms and the scene preset it serves.
 * Instances are canonical, so they may be compared by identity.
 */
public enum AlarmGroups {
    ALL(0, 0, 0, R.string.group_all, R.drawable.ic_group_alarm, 0, 0, 0),
    ALARM(1, 4, 127, R.string.group_alarm, R.drawable.ic_group_alarm, 9, 10, 0),
    REMINDER(2, 4, 127, R.string.group_bedtime, R.drawable.ic_group_bedtime, 6, 2, 0),
    SPECIAL(3, 4, 31, R.string.group_wake_up, R.drawable.ic_group_wake_up, 8, 1, 0),
    TIMER(4, 4, 0, R.string.group_timer, R.drawable.ic_group_timer, 7, 0, AlarmGroups.NO_NAP),
    EVERYDAY(5, 1, 127, R.string.group_drink_water, R.drawable.ic_group_health, 2, 4, 0),
    WEEKDAYS(6, 1, 31, R.string.group_move, R.drawable.ic_group_health, 2, 7, 0),
    WEEKENDS(7, 1, 96, R.string.group_exercise, R.drawable.ic_group_health, 2, 3, 0),
    RELAX_EYES(8, 1, 127, R.string.group_relax_eyes, R.drawable.ic_group_health, 2, 8, 0),
    DATE(9, 2, 0, R.string.group_date, R.drawable.ic_group_date, 5, 0, 0),
    BIRTHDAY(10, 2, 256, R.string.group_birthday, R.drawable.ic_group_date, 4, 5, 0),
    ANNIVERSARY(11, 2, 256, R.string.group_anniversary, R.drawable.ic_group_date, 4, 6, 0),
    EVENT(12, 2, 0, R.string.group_event, R.drawable.ic_group_date, 4, 0, 0),
    SCHEDULE(13, 3, 0, R.string.group_schedule, R.drawable.ic_group_schedule, 3, 9, 0);

    /** Flag for supports(): the ring screen offers no nap. */
    public static final int NO_NAP = 1;

    /**
     * The alarms with a snooze setting: their editor offers the snooze count (a TimeOfDayTrigger
     * setting).
     */
    public static final AlarmGroups SNOOZE = ALARM;
    public static final AlarmGroups timerGroup = TIMER;
    public static final AlarmGroups DATE_GROUP = DATE;
    public static final AlarmGroups DEFAULT_GROUP = EVENT;
    /** The two health groups stored (switched off) on the first start. */
    public static final AlarmGroups GROUP_FIRST = EVERYDAY;
    public static final AlarmGroups GROUP_SECOND = WEEKDAYS;

    private final int id;
    private final int kind;
    private final int repeatBits;
    private final int labelRes;
    private final int iconRes;
    private final int rank;
    private final int presetId;
    private final int flags;
    private String label;

    AlarmGroups(int id, int kind, int repeatBits, int labelRes, int iconRes, int rank, int presetId, int flags) {
        this.id = id;
        this.kind = kind;
        this.repeatBits = repeatBits;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.rank = rank;
        this.presetId = presetId;
        this.flags = flags;
    }

    /**
     * Unknown ids give ALARM, so a row written by a later version still rings.
     */
    public static AlarmGroups fromId(int id) {
        for (AlarmGroups group : values()) {
            if (group.id == id) {
                return group;
            }
        }
        return ALARM;
    }

    public static AlarmGroups fromPreset(int presetId) {
        for (AlarmGroups group : values()) {
            if (presetId != 0 && group.presetId == presetId) {
                return group;
            }
        }
        return null;
    }

    public static int getGroupKind(int id) {
        return fromId(id).kind;
    }

    public static int resolveType(int id) {
        return getGroupKind(id);
    }

    /**
     * Greater than 0 when group a ranks above group b.
     */
    public static int compare(int a, int b) {
        return fromId(a).rank - fromId(b).rank;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return id;
    }

    public int getCode() {
        return id;
    }

    public int getGroupId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public int getPresetId() {
        return presetId;
    }

    /** Repeat bits new alarms of this group start with (see RepeatSet). */
    public int getDefaultRepeat() {
        return repeatBits;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getNameResId() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }

    /** Stable lower-case name, used as the analytics value and to tag registrations. */
    public String getName() {
        return name().toLowerCase();
    }

    /** The label set by setLabel, or null when the group's string resource applies. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Key passed to TimeUtils.getRingtoneUri for the group's default ringtone. */
    public int getRingtoneName() {
        return id;
    }

    /** 1: a ringtone or length chosen for one event applies to every event of the alarm. */
    public int getRepeatMode() {
        return kind == 1 ? 1 : 0;
    }

    public boolean supports(int flag) {
        return (flags & flag) != 0;
    }
}
