/*
 * Holds the content URI and column list for calendar alarm rows reached through a content
 * provider.
 */
package unnamed;

import android.net.Uri;

public class AlarmCalendarContract extends BaseContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.alarmclock.sleeptrack.free/calendar");

    /**
     * Seventeen column names with _id first; any projection built from this array returns columns
     * in this order.
     */
    public static final String[] CALENDAR_COLUMNS = {
            "_id",
            "year",
            "month",
            "day",
            "hour",
            "minutes",
            "enabled",
            "vibrate",
            "label",
            "ringtone",
            "repeate_bit",
            "alarm_type",
            "alarm_describe",
            "aheadReminderMode",
            "snooze_state",
            "ringtone_length_mode",
            "remind_mode"
    };


}
