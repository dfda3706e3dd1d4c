/*
 * Holds the event table's content URI and its column names in a fixed order. EVENT_COLUMNS and
 * TIME_OF_DAY are the same array object as COLUMNS, so a change to an element of any one of them
 * shows in all three.
 */
package unnamed;

import android.net.Uri;

/**
 * Contract of the event table: TimeOfDayTrigger rows.
 */
public class EventUri extends BaseContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.alarmclock.sleeptrack.free/event");

    public static final String[] COLUMNS = {
            "_id",
            "hour",
            "minutes",
            "enabled",
            "vibrate",
            "label",
            "ringtone",
            "alarm_type",
            "snooze_state",
            "repeate_bit",
            "ringtone_length_mode",
            "remind_mode",
            "snoozeTimes"
    };

    public static final String[] EVENT_COLUMNS = COLUMNS;
    public static final String[] TIME_OF_DAY = COLUMNS;
}
