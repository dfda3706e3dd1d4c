/*
 * Collects the calendar provider's content URIs and one event projection for queries against
 * CalendarContract.
 */
package unnamed;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * The calendar provider's URIs and the event columns AlarmTrigger reads.
 */
public class CalendarUris {
    public static final Uri CALENDAR_CONTENT_URI = CalendarContract.CONTENT_URI;
    public static final Uri CALENDARS_URI = CalendarContract.Calendars.CONTENT_URI;
    public static final Uri EVENTS_URI = CalendarContract.Events.CONTENT_URI;
    public static final Uri REMINDERS_URI = CalendarContract.Reminders.CONTENT_URI;

    /**
     * A cursor from this projection returns its columns in this order, so reads by index depend on
     * it: 0 is the event ID, 4 the start time, 8 the recurrence rule.
     */
    public static final String[] EVENT_PROJECTION = {
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.STATUS,
            CalendarContract.Events.ACCOUNT_TYPE,
            CalendarContract.Events.OWNER_ACCOUNT,
            CalendarContract.Events.MAX_REMINDERS,
            CalendarContract.Events.CUSTOM_APP_PACKAGE
    };
}
