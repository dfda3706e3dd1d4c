/*
 * Reads and writes alarm rows through a ContentResolver across three alarm tables (time-of-day
 * events, day-of-month calendar rows and plain alarms) and a separate alarm entry table.
 * loadAlarms queries each alarm table into AlarmEvent objects, resolves them against the Context
 * and wraps them into Alarm objects for callers. The static helpers turn an event's alarm into
 * ContentValues. They then insert, update, query or delete single rows addressed by an id appended
 * to the table URI, with -1 meaning the alarm has no row yet. The entry helpers follow the same id
 * convention, and saveAlarmEntry chooses between update and insert by matching stored entries.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlarmDataStore {

    private static AlarmDataStore instance;

    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards; the object has no instance fields, so all state lives in the providers.
     */
    public static synchronized AlarmDataStore getInstance() {
        synchronized ("dataLoader") {
            if (instance == null) {
                instance = new AlarmDataStore();
            }
            return instance;
        }
    }

    /**
     * Builds the list in a fixed order: one Alarm per time-of-day row, then one per day-of-month
     * row, then one per plain-alarm type. For plain rows with types 3, 1, 3 the result ends with
     * two Alarms, type 1 then type 3. That order holds because SparseArray keeps its keys
     * ascending, and the type-3 Alarm holds both of its events in row order.
     */
    public List<Alarm> loadAlarms(Context context) {

        List<Alarm> alarms = new ArrayList<Alarm>();

        List<AlarmEvent> loadedEvents = queryTimeOfDayAlarms(context);
        List<AlarmEvent> loadedCalendarEvents = queryDayOfMonthAlarms(context);
        List<AlarmEvent> loadedPlainAlarms = queryPlainAlarms(context);

        for (AlarmEvent event : loadedEvents) {
            event.resolve(context);
            Alarm alarm = new Alarm(event);
            alarms.add(alarm);
        }

        for (AlarmEvent calendarEvent : loadedCalendarEvents) {
            calendarEvent.resolve(context);
            Alarm alarm = new Alarm(calendarEvent);
            alarms.add(alarm);
        }

        // plain alarms of the same alarm type are grouped into one Alarm
        SparseArray<Alarm> alarmMap = new SparseArray<>();

        for (AlarmEvent event : loadedPlainAlarms) {
            event.resolve(context);
            // The first event of a type builds the Alarm through its constructor; each later event
            // of the same type is appended with addEvent instead.
            Alarm alarm = alarmMap.get(event.alarm.getAlarmType().getValue());
            if (alarm == null) {
                alarm = new Alarm(event);
                alarmMap.put(event.alarm.getAlarmType().getValue(), alarm);
            } else {
                alarm.addEvent(event);
            }
        }

        final int size = alarmMap.size();
        for (int i = 0; i < size; i++) {
            alarms.add(alarmMap.valueAt(i));
        }

        return alarms;
    }

    /**
     * Returns an empty list when the provider gives no cursor. Otherwise builds one AlarmEvent per
     * row with constructor code 4, the code queryAlarmEvent also uses for this table, and closes
     * the cursor in finally even if a row fails to build.
     */
    private List<AlarmEvent> queryTimeOfDayAlarms(Context context) {
        Cursor alarmCursor = context.getContentResolver().query(
                EventUri.CONTENT_URI,
                EventUri.COLUMNS,
                null,
                null,
                null);

        List<AlarmEvent> events = new LinkedList<AlarmEvent>();
        if (alarmCursor == null) {
            return events;
        }

        try {
            if (alarmCursor.moveToFirst()) {
                do {
                    events.add(new AlarmEvent(alarmCursor, 4));
                } while (alarmCursor.moveToNext());
            }
        } finally {
            alarmCursor.close();
        }
        return events;
    }

    /**
     * Same pattern as the time-of-day query, over the calendar table with constructor code 2.
     */
    private List<AlarmEvent> queryDayOfMonthAlarms(Context context) {
        Cursor alarmCursor = context.getContentResolver().query(
                AlarmCalendarContract.CONTENT_URI,
                AlarmCalendarContract.CALENDAR_COLUMNS,
                null,
                null,
                null);

        List<AlarmEvent> events = new LinkedList<AlarmEvent>();
        if (alarmCursor == null) {
            return events;
        }

        try {
            if (alarmCursor.moveToFirst()) {
                do {
                    events.add(new AlarmEvent(alarmCursor, 2));
                } while (alarmCursor.moveToNext());
            }
        } finally {
            alarmCursor.close();
        }
        return events;
    }

    /**
     * Same pattern again, over the plain alarm table with constructor code 1; loadAlarms later
     * groups these events by type.
     */
    private List<AlarmEvent> queryPlainAlarms(Context context) {
        Cursor alarmCursor = context.getContentResolver().query(
                AlarmContract.CONTENT_URI,
                AlarmContract.COLUMNS,
                null,
                null,
                null);

        List<AlarmEvent> events = new LinkedList<AlarmEvent>();
        if (alarmCursor == null) {
            return events;
        }

        try {
            if (alarmCursor.moveToFirst()) {
                do {
                    events.add(new AlarmEvent(alarmCursor, 1));
                } while (alarmCursor.moveToNext());
            }
        } finally {
            alarmCursor.close();
        }

        return events;
    }


    /**
     * The columns array only sizes the ContentValues. _ID is written only when the alarm has an id
     * other than -1, so a new alarm lets the provider assign one while a known id is kept on
     * insert. Each alarm subclass adds its own columns before the shared ones.
     */
    public static ContentValues buildContentValues(AlarmEvent event, String[] columns) {

        ContentValues values = new ContentValues(columns.length + 1);

        if (event.alarm.getId() != -1) {
            values.put(BaseColumns._ID, event.alarm.getId());
        }

        if (event.alarm instanceof TimeOfDayTrigger) {
            // getSnoozeTimes is stored under the snoozeTimes column.
            values.put("snoozeTimes", ((TimeOfDayTrigger) event.alarm).getSnoozeTimes());
        } else if (event.alarm instanceof DayOfMonthRecurrence) {
            values.put("aheadReminderMode", ((DayOfMonthRecurrence) event.alarm).getAheadReminderMode());
            values.put("year", event.alarm.getYear());
            values.put("month", event.alarm.getMonth());
            values.put("day", event.alarm.getDay());
            values.put("alarm_describe", event.alarm.getDescribe());
        } else if (event.alarm instanceof PlainAlarm) {
            values.put("alarm_describe", event.alarm.getDescribe());
        }

        values.put("snooze_state", event.alarm.getSnoozeState());
        values.put("enabled", event.alarm.isEnabled() ? 1 : 0);
        values.put("hour", event.alarm.getHour());
        values.put("minutes", event.alarm.getMinutes());
        // A missing repeat set is replaced on the alarm object itself with RepeatSet(127) before
        // its bits are written, so this call changes the caller's alarm.
        if (event.alarm.getRepeatSet() != null) {
            values.put("repeate_bit", event.alarm.getRepeatSet().getBits());
        } else {
            event.alarm.setRepeatSet(new RepeatSet(127));
            values.put("repeate_bit", event.alarm.getRepeatSet().getBits());
        }

        values.put("vibrate", event.alarm.isVibrate() ? 1 : 0);
        values.put("label", event.alarm.getLabel());
        values.put("alarm_type", event.alarm.getAlarmType().getValue());
        // A null ringtone is written as an explicit null, so an update also clears a ringtone
        // stored earlier.
        if (event.alarm.getRingtone() == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", event.alarm.getRingtone().toString());
        }
        values.put("ringtone_length_mode", event.alarm.getRingtoneLengthMode());
        values.put("remind_mode", event.alarm.getRemindMode());
        return values;
    }

    /**
     * Inserts into the table the alarm itself names, parses the new row id from the returned URI,
     * stores it on the alarm and returns the same event.
     */
    public static AlarmEvent insertAlarm(ContentResolver resolver, AlarmEvent event) {
        ContentValues values = buildContentValues(event, event.alarm.getColumns());
        Uri uri = resolver.insert(event.alarm.getContentUri(), values);
        event.alarm.setId(getIdFromUri(uri));
        return event;
    }

    public static boolean updateAlarm(ContentResolver resolver, AlarmEvent event) {

        // An alarm without an id has no row to update, so no provider call is made and saveEvent
        // falls through to insert.
        if (event.alarm.getId() == -1) {
            return false;
        }

        ContentValues values = buildContentValues(event, event.alarm.getColumns());
        // Succeeds only when exactly one row changed; zero rows, for example for an id no longer
        // stored, gives false.
        return resolver.update(appendId(event.alarm.getId(), event.alarm.getContentUri()), values, null, null) == 1;
    }

    /**
     * Updates the event's row, or inserts it when it has none (id -1 or no row with its id);
     * the insert keeps a given id that is free.
     */
    public static void saveEvent(ContentResolver resolver, AlarmEvent event) {
        if (!updateAlarm(resolver, event)) {
            insertAlarm(resolver, event);
        }
    }

    /**
     * Returns false for id -1 without touching the provider, and true only when exactly one row
     * was deleted.
     */
    public static boolean deleteAlert(ContentResolver resolver, long id, Uri contentUri) {
        if (id == -1) {
            return false;
        }
        return resolver.delete(appendId(id, contentUri), "", null) == 1;
    }


    /**
     * Reads the first row at contentUri plus alertId and picks the AlarmEvent constructor code by
     * which table URI was passed. An unknown URI, an empty result or a null cursor returns null.
     */
    public static AlarmEvent queryAlarmEvent(ContentResolver resolver, long alertId, String[] columns, Uri contentUri) {
        Cursor alarmCursor = resolver.query(
                appendId(alertId, contentUri),
                columns,
                null,
                null,
                null);
        if (alarmCursor == null) {
            return null;
        }

        AlarmEvent event = null;
        try {
            if (alarmCursor.moveToFirst()) {
                if (contentUri.equals(EventUri.CONTENT_URI)) {
                    event = new AlarmEvent(alarmCursor, 4);
                } else if (contentUri.equals(AlarmCalendarContract.CONTENT_URI)) {
                    event = new AlarmEvent(alarmCursor, 2);
                } else if (contentUri.equals(AlarmContract.CONTENT_URI)) {
                    event = new AlarmEvent(alarmCursor, 1);
                }
            }
        } finally {
            alarmCursor.close();
        }
        return event;
    }

    /**
     * Searches only the events CalendarEventManager already holds in memory, not the providers.
     * Returns the first event whose alarm id matches in map iteration order, or null when nothing
     * is loaded or nothing matches.
     */
    public static AlarmEvent findEventById(long alarmId) {
        Map<Long, Alarm> events = CalendarEventManager.getInstance().getLoadedEvents();
        if (events == null) {
            return null;
        }

        Iterator<Map.Entry<Long, Alarm>> iterator = events.entrySet().iterator();
        while (iterator.hasNext()) {
            for (AlarmEvent event : iterator.next().getValue().events) {
                if (event.alarm.getId() == alarmId) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Derives the delay from the stored snooze state: state 0 gives (0 + 1) * 5 = 5 minutes and
     * state 2 gives 15. A missing row yields 0.
     */
    public static int getSnoozeMinutes(Context context, long alertId, String[] cols, Uri contentUri) {
        int snoozeMinutes = 0;
        AlarmEvent alarmEvent = queryAlarmEvent(context.getContentResolver(), alertId, cols, contentUri);
        if (alarmEvent != null) {
            int snoozedTimes = alarmEvent.alarm.getSnoozeState() + 1;
            snoozeMinutes = snoozedTimes * 5;
        }
        return snoozeMinutes;
    }

    public static int getSnoozeTimes(Context context, long alertId) {
        // Three is the fallback when the time-of-day table has no row for alertId.
        int snoozeTimes = 3;
        AlarmEvent alarmEvent = queryAlarmEvent(context.getContentResolver(), alertId, EventUri.COLUMNS, EventUri.CONTENT_URI);
        if (alarmEvent != null) {
            snoozeTimes = ((TimeOfDayTrigger) alarmEvent.alarm).getSnoozeTimes();
        }
        return snoozeTimes;
    }

    /**
     * Returns null for a null table URI; otherwise appends the id as the last path segment, which
     * getIdFromUri later parses back.
     */
    public static Uri appendId(long alertId, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        return ContentUris.withAppendedId(contentUri, alertId);
    }

    public static Uri alarmUri(long alarmEntryId) {
        return ContentUris.withAppendedId(AlarmUriBuilder.CONTENT_URI, alarmEntryId);
    }

    public static long getIdFromUri(Uri uri) {
        return ContentUris.parseId(uri);
    }


    // AlarmUri-----------------------------------------------------------------------------------------
    public static AlarmEntry getAlarmEntry(ContentResolver contentResolver, long alarmEntryId) {
        Cursor cursor = contentResolver.query(
                AlarmUriBuilder.withId(alarmEntryId),
                AlarmEntry.COLUMNS,
                null,
                null,
                null);

        AlarmEntry alarmEntry = null;
        if (cursor == null) {
            return alarmEntry;
        }

        try {
            if (cursor.moveToFirst()) {
                alarmEntry = new AlarmEntry();
                alarmEntry.readFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return alarmEntry;
    }

    public static List<AlarmEntry> queryAlarmEntries(ContentResolver resolver, long alarmId, int alarmType) {
        // The selection is built by concatenating the two numbers, with no where arguments:
        // alarmId 12 and type 1 give alarm_id=12 AND alarm_type=1.
        String query = "alarm_id=" + alarmId + " AND alarm_type=" + alarmType;
        return queryAlarmEntries(resolver, query);
    }

    /**
     * Builds one AlarmEntry per matching row in cursor order; a null cursor gives an empty list.
     */
    public static List<AlarmEntry> queryAlarmEntries(ContentResolver resolver, String selection, String... whereArgs) {
        Cursor cursor = resolver.query(
                AlarmUriBuilder.CONTENT_URI,
                AlarmEntry.COLUMNS,
                selection,
                whereArgs,
                null);

        List<AlarmEntry> list = new LinkedList<>();
        if (cursor == null) {
            return list;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new AlarmEntry(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Looks up stored entries by alarm id alone, then takes the first whose calendar and alarm
     * type value both equal the new entry's. On a match, the stored row id is copied onto the
     * entry and that row is updated, ignoring the update result; otherwise a new row is inserted
     * and its id is taken from the URI. For example, saving type 2 with an unchanged calendar
     * updates the stored type-2 row.
     */
    public static AlarmEntry saveAlarmEntry(ContentResolver resolver, AlarmEntry alarmEntry) {
        String query = "alarm_id = " + alarmEntry.alarmId;
        List<AlarmEntry> storedEntries = queryAlarmEntries(resolver, query);
        boolean found = false;
        AlarmEntry foundEntry = null;
        for (AlarmEntry storedEntry : storedEntries) {
            if (storedEntry.getCalendar().equals(alarmEntry.getCalendar())
                    && storedEntry.alarmType.getValue() == alarmEntry.alarmType.getValue()) {
                found = true;
                foundEntry = storedEntry;
                break;
            }
        }

        if (found) {
            alarmEntry.id = foundEntry.id;
            updateAlarmEntry(resolver, alarmEntry);
        } else {
            Uri inserted = resolver.insert(AlarmUriBuilder.CONTENT_URI, alarmEntry.toContentValues());
            alarmEntry.id = getIdFromUri(inserted);
        }

        return alarmEntry;
    }

    public static boolean updateAlarmEntry(ContentResolver resolver, AlarmEntry alarmEntry) {
        // Entries with id -1 have no row yet, so false is returned without a provider call.
        if (alarmEntry.id == -1) {
            return false;
        }

        return resolver.update(
                alarmUri(alarmEntry.id),
                alarmEntry.toContentValues(),
                null,
                null) == 1;

    }

    /**
     * Works like deleteAlert for the entry table: false for id -1, true only when exactly one row
     * was deleted.
     */
    public static boolean deleteAlarmEntry(ContentResolver resolver, long alarmEntryId) {
        if (alarmEntryId == -1) {
            return false;
        }

        return resolver.delete(alarmUri(alarmEntryId), "", null) == 1;
    }
}
