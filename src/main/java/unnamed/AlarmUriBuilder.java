package unnamed;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract of the events table: AlarmEntry rows, one per scheduled firing.
 */
public class AlarmUriBuilder extends BaseContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.alarmclock.sleeptrack.free/events");

    public static Uri withId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildAlarmUri(long id) {
        return withId(id);
    }
}
