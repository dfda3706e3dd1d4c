/*
 * Sends the row count at AlarmUriBuilder.CONTENT_URI as event 1 through notifyEvent. register sets
 * the listener and watches that URI and its descendants. Each change re-queries the count and
 * reports it on the main thread. unregister stops watching before clearing the listener.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

/**
 * Count 1 of AlarmStateCenter: the number of alarm entries stored, reported whenever they change.
 */
public class StateObserver extends BaseNotifier {
    private final Context context;
    /**
     * The handler runs onChange on the main looper whichever thread changed the data.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reset();
        }
    };

    public StateObserver(Context context) {
        this.context = context;
    }

    public void register(AlarmEventListener listener) {
        setListener(listener);
        context.getContentResolver().registerContentObserver(AlarmUriBuilder.CONTENT_URI, true, observer);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(observer);
        setListener(null);
    }

    @Override
    public void reset() {
        notifyEvent(1, getCount());
    }

    @Override
    public int getCount() {
        Cursor cursor = context.getContentResolver().query(AlarmUriBuilder.CONTENT_URI, null, null, null, null);
        // A query that returns no cursor counts as zero rows.
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            // The cursor is closed in finally, even if getCount throws.
            cursor.close();
        }
    }
}
