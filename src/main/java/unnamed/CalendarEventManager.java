package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that reads calendars, events and reminders from the calendar provider. It keeps the
 * last loaded events and a separate pending set, and reloads alarms when the provider reports a
 * change.
 */
public class CalendarEventManager {
    // Google account type
    private static String GOOGLE_ACCOUNT_TYPE = "com.google";

    // Lock for modifying pending events
    private static final Object lock = new Object();

    // Singleton
    private static CalendarEventManager instance = null;

    // Main calendar
    private long calendarId = -1;
    /**
     * Highest access level seen among calendars at level 500 or above. calendarId follows it. It
     * is never reset, so a later load switches calendar only when a strictly higher level appears.
     */
    private int bestCalendarScore = 0;

    // Events
    private Map<Long, Alarm> loadedEvents = new HashMap<>();
    /**
     * Guarded by lock. It is cleared and filled in queryAllEvents and copied out in
     * getPendingEvents, which may run on different threads.
     */
    private Map<Long, Alarm> pendingEvents = new HashMap<>();
    private CalendarObserver observer = null;
    private List<CalendarAccount> calendars = new ArrayList<>();

    private Context context = null;

    /**
     * Default constructor, initialises calendar observer
     *
     * @param context Context
     */
    private CalendarEventManager(Context context) {
        // No Handler is given, so onChange is not posted to a looper. onChange passes its work to
        // a background task itself.
        observer = new CalendarObserver(null);
        this.context = context;
    }

    /**
     * Get CalendarEventManager instance
     *
     * @return CalendarEventManager
     */
    public static CalendarEventManager getInstance() {
        if (instance == null) {
            synchronized (CalendarEventManager.class) {
                if (instance == null) {
                    // Built with the application context, so the singleton does not keep an
                    // activity alive.
                    instance = new CalendarEventManager(MainApp.getInstance().getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * List of calendars
     *
     * @return List<CalendarAccount>
     */
    public List<CalendarAccount> getCalendars() {
        return calendars;
    }

    /**
     * Load all events and their reminders from calendar provider
     *
     * @param context Context
     * @return Map<Long, Alarm>
     */
    public Map<Long, Alarm> loadEvents(Context context) {
        // Declared outside the loop so that after the loop it holds the event matched by the last
        // reminder row, or null.
        Alarm calendarEvent = null;

        // Check for read permission
        if (!PermissionHelper.hasReadPermission(context)) {
            return null;
        }

        // Replaces the cached calendar list and may also move calendarId to a better calendar.
        calendars = loadCalendars(context);
        if (calendars == null) {
            return null;
        }

        Map<Long, Alarm> localEvents = new HashMap<>();

        // Query events themselves
        Map<Long, Alarm> events = queryAllEvents(context);
        if (events == null) {
            return null;
        }

        // Query reminders
        Cursor cursor = context.getContentResolver().query(CalendarUris.REMINDERS_URI, null, null, null, null);
        // A reminder is attached only if its event is in the map from queryAllEvents. Reminders of
        // pending events, or of events that failed to load, are dropped. Each row costs one extra
        // provider query through queryEvent.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders.EVENT_ID));
                if (id == -1) {continue;}

                int minutes = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
                // Negative minutes, such as the provider's default marker -1, give no fixed
                // offset, so those rows are skipped.
                if (minutes < 0) {continue;}

                AlarmTrigger event = queryEvent(context, id);
                if (event == null) {continue;}

                int method = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.METHOD));

                event.setEventId(id);
                event.setMinutes(minutes);
                event.setMethod(method);
                event.normalize();

                calendarEvent = events.get(id);
                if (calendarEvent != null) {
                    if (calendarEvent.events == null) {
                        calendarEvent.events = new ArrayList<>();
                    }

                    calendarEvent.events.add(new AlarmEvent(event));
                }
            } while (cursor.moveToNext());

            // Mark the last matched reminder as fired if its flag is set
            if (calendarEvent != null && calendarEvent.isReminder() && calendarEvent.getTrigger().getFlag() == 1) {
                calendarEvent.markFired();
            }

            cursor.close();
        }

        return events;
    }

    /**
     * Reload all events from calendar provider, only if we have read and write permissions
     *
     * @param context Context
     * @return Map<Long, Alarm>
     */
    public Map<Long, Alarm> reloadEvents(Context context) {
        if (!PermissionHelper.hasReadPermission(context) || !PermissionHelper.hasWritePermission(context)) {
            return null;
        }

        // The cache is replaced as a whole. The observer later compares fresh loads against this
        // map.
        loadedEvents = loadEvents(context);

        return loadedEvents;
    }

    /**
     * Update corresponding event in the calendar.
     *
     * @param event AlarmTrigger
     * @return boolean
     */
    public boolean updateEvent(AlarmTrigger event) {
        // An event id of -1 means there is no provider row to update.
        if (event == null || event.getEventId() == -1) {
            return false;
        }

        ContentValues values = event.toContentValues();

        ContentResolver resolver = context.getContentResolver();

        long id = event.getEventId();
        Uri uri = ContentUris.withAppendedId(CalendarUris.EVENTS_URI, id);

        int updatedCount = 0;

        try {
            updatedCount = resolver.update(uri, values, null, null);
        } catch (Exception ignored){
            // The provider requires DURATION instead of DTEND for recurring events, so a rejected
            // update is retried in that form.
            try {
                values.remove(CalendarContract.Events.DTEND);
                values.put(CalendarContract.Events.DURATION, event.getDuration());

                updatedCount = resolver.update(uri, values, null, null);
            } catch (Exception ex){}
        }

        // True only when exactly one row changed. If both attempts throw, the count stays 0.
        return updatedCount == 1;
    }

    /**
     * Remove single event or one of its reminders from calendar
     *
     * @param calendarEvent Alarm
     * @param reminderPosition Reminder index, or -1 to remove the whole event
     * @return boolean
     */
    public boolean deleteEvent(Alarm calendarEvent, int reminderPosition) {
        if (calendarEvent == null) {
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        long eventId = calendarEvent.getTrigger().getEventId();

        try {
            // -1 deletes the event row and then every reminder row with that event id.
            if (reminderPosition == -1) {
                Uri uri = ContentUris.withAppendedId(CalendarUris.EVENTS_URI, eventId);
                contentResolver.delete(uri, null, null);

                deleteEvents(CalendarContract.Reminders.EVENT_ID + "=" + eventId);
            } else if (calendarEvent.events.size() > reminderPosition){
                long reminderId = calendarEvent.events.get(reminderPosition).trigger.getId();

                Uri uri = ContentUris.withAppendedId(CalendarUris.REMINDERS_URI, reminderId);
                contentResolver.delete(uri, null, null);
            } else {
                // A position past the end of the reminder list deletes nothing.
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Delete ALL reminders that satisfy the selection.
     * @param selection Selector
     * @return boolean
     */
    public boolean deleteEvents(String selection) {
        if (!hasCalendarAccess(context)) {
            // Without write permission nothing is deleted and true is returned.
            return true;
        }

        ContentResolver resolver = context.getContentResolver();

        int count = -1;

        try {
            count = resolver.delete(CalendarUris.REMINDERS_URI, selection, null);
        } catch (Exception ignored) {}

        // The count starts at -1, so an exception also yields true. Only a completed delete that
        // matched no rows returns false.
        return count != 0;
    }

    /**
     * Sync ALL reminders with database
     *
     * @param event Alarm
     */
    public void syncEvents(Context context, Alarm event) {
        // For each reminder, the event id is cleared before the insert. It is then set to the
        // parent's event id, read before the loop because a reminder may be the parent's own
        // trigger, and saved locally.
        long parentId = event.getTrigger().getEventId();
        for (AlarmEvent calendarEvent : event.events) {
            calendarEvent.trigger.setEventId(-1);

            insertEvent((AlarmTrigger) calendarEvent.trigger);

            // Save ID
            calendarEvent.trigger.setEventId(parentId);

            // Update database
            calendarEvent.save(context);
        }
    }

    /**
     * Inserts reminder to calendar's database.
     *
     * @param event AlarmTrigger to insert as a reminder
     * @return Trigger's ID
     */
    private long insertEvent(AlarmTrigger event) {
        if (!hasCalendarAccess(context)) {
            return -1;
        }

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = event.toInsertValues();

        try {
            resolver.insert(CalendarUris.REMINDERS_URI, values);
        } catch (Exception ignored) {}

        // The returned value comes from event.getId() and does not reflect the insert's result.
        return event.getId();
    }

    /**
     * Adds an event to the calendar.
     *
     * @param event AlarmTrigger to add to calendar
     * @return ID of added event
     */
    public long addEvent(AlarmTrigger event) {
        if (!hasCalendarAccess(context)) {
            return -1;
        }

        ContentResolver cr = context.getContentResolver();

        ContentValues values = event.toContentValues();
        // calendarId is -1 until loadCalendars has run.
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        // Insert values
        Uri uri = null;
        try {
            uri = cr.insert(CalendarUris.EVENTS_URI, values);
        } catch (Exception ignored) {}

        // The returned Uri is the same as the one supplied as parameter,
        // but with the EVENT_ID appended to it.

        // Get ID of an inserted event
        if (uri != null) {
            // parseId reads the trailing id segment of the returned Uri. The new event id is
            // stored with setEventId, and getId() returns that same event id.
            event.setEventId(ContentUris.parseId(uri));
        }

        // A failed insert gives -1.
        return uri != null ? event.getId() : -1;
    }

    /**
     * Get list of events cached in calendar manager
     *
     * @return Map<Long, Alarm>
     */
    public Map<Long, Alarm> getLoadedEvents() {
        return loadedEvents;
    }

    /**
     * Check for calendar access
     * @param context Context
     * @return boolean
     */
    private boolean hasCalendarAccess(Context context) {
        return PermissionHelper.hasWritePermission(context);
    }

    /**
     * Query pending events for user confirmation.
     *
     * @return List<Alarm> of pending events
     */
    public List<Alarm> getPendingEvents() {
        List<Alarm> pendingEvents = new ArrayList<>();

        synchronized (lock) {
            // Values are copied under the lock so callers can iterate without holding it.
            for (Map.Entry<Long, Alarm> entry : this.pendingEvents.entrySet()) {
                pendingEvents.add(entry.getValue());
            }
        }
        return pendingEvents;
    }

    /**
     * Load list of available calendars to query events from
     *
     * @param context Context
     * @return List<CalendarAccount>
     */
    private List<CalendarAccount> loadCalendars(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<CalendarAccount> calendarAccounts = new ArrayList<>();

        Cursor cursor = resolver.query(CalendarUris.CALENDARS_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final CalendarAccount calendar = new CalendarAccount();

                calendar.fromCursor(cursor);
                calendarAccounts.add(calendar);

                // 500 is the provider's contributor access level, the lowest that allows writing
                // events.
                if (calendar.accessLevel >= 500) {
                    if (calendar.accessLevel > bestCalendarScore) {
                        calendarId = calendar.id;
                        bestCalendarScore = calendar.accessLevel;
                    }
                }
            } while (cursor.moveToNext());

            if (calendarId == -1) {
                calendarId = calendarAccounts.get(calendarAccounts.size() - 1).id;
            }

            cursor.close();
        }

        return calendarAccounts;
    }

    /**
     * Query specific event from calendar
     *
     * @param context Context
     * @param eventId Event's ID
     * @return AlarmTrigger
     */
    private AlarmTrigger queryEvent(Context context, long eventId) {
        ContentResolver resolver = context.getContentResolver();

        // Event URI
        Uri uri = ContentUris.withAppendedId(CalendarUris.EVENTS_URI, eventId);

        Cursor cursor = null;
        try {
            // Only EVENT_PROJECTION columns are read. Query errors are logged and leave the result
            // null.
            cursor = resolver.query(uri, CalendarUris.EVENT_PROJECTION, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlarmTrigger event = null;
        if (cursor != null && cursor.moveToFirst()) {
            event = new AlarmTrigger();
            event.readFromCursor(cursor);
            event.setQueryId(eventId);

            cursor.close();
        }

        return event;
    }

    /**
     * Get all possible events from all available calendars for user configuration
     *
     * @param context Context
     * @return Map<Long, Alarm> of all events
     */
    private Map<Long, Alarm> queryAllEvents(Context context) {
        Map<Long, Alarm> events = new HashMap<>();

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarUris.EVENTS_URI, CalendarUris.EVENT_PROJECTION, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clear pending events
        synchronized (lock) {
            // Pending events are cleared before the cursor is checked, so a failed query also
            // empties the pending set.
            pendingEvents.clear();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Event's ID
                final long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));

                // Query event
                final AlarmTrigger event = queryEvent(context, id);

                if (event == null) {
                    continue;
                }

                // Set some fields
                event.setEventId(id);
                // The event itself is stored with a 0-minute offset. Only reminder rows carry real
                // offsets.
                event.setMinutes(0);
                event.normalize();

                // Create corresponding event
                final Alarm calendarEvent = new Alarm(event);

                if (event.getFlag() == 1) {
                    calendarEvent.markFired();
                }

                // Local events not owned by a Google account go straight to the loaded events
                if (event.getStatus() != 1 && !(event.isLocal() && !event.getOwnerAccount().equals(GOOGLE_ACCOUNT_TYPE))) {
                    // Events with a status other than 1 wait here unless they are local and not
                    // owned by a Google account. They are absent from the returned map, so they
                    // never get reminders attached.
                    synchronized (lock) {
                        pendingEvents.put(id, calendarEvent);
                    }
                } else {
                    events.put(id, calendarEvent);
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return events;
    }

    /**
     * Register content observer for calendar changes
     */
    public void registerObserver() {
        // The application context is used, and read permission is required before registering.
        Context context = MainApp.getInstance().getApplicationContext();

        if (!PermissionHelper.hasReadPermission(context)) {
            return;
        }

        // Register observer with events & calendar changes
        context.getContentResolver().registerContentObserver(CalendarUris.CALENDAR_CONTENT_URI, true, observer);
        // Events and reminders are watched without descendants; the calendar content URI is
        // watched with descendants.
        context.getContentResolver().registerContentObserver(CalendarUris.EVENTS_URI, false, observer);
        context.getContentResolver().registerContentObserver(CalendarUris.REMINDERS_URI, false, observer);
    }

    /**
     * Unregister content observer from calendar changes
     */
    public void unregisterObserver() {
        final Context context = MainApp.getInstance().getApplicationContext();
        context.getContentResolver().unregisterContentObserver(observer);

        this.context = context;
    }

    /**
     * Calendar and events observer implementation
     * Basic class contains one method: onChange(), and one helper method: deliverSelfNotifications()
     */
    public class CalendarObserver extends ContentObserver {
        /**
         * Application context, so background loads do not depend on an activity.
         */
        private Context context = MainApp.getInstance().getApplicationContext();

        /**
         * Default constructor
         * Creates a content observer.
         * @param h The handler to run {@link #onChange} on, or null if none.
         */
        public CalendarObserver(Handler h) {
            super(h);
        }

        /**
         * This method is called when a content change occurs.
         *
         * @param selfChange true if this is a self-change notification.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Provider changes are ignored while the alarm service is inactive.
            if (!AlarmServiceManager.getInstance(MainApp.getInstance()).isActive()) {
                return;
            }

            // Load calendar events
            DelayedTaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Provider queries run off the main thread. The comparison and the swap happen
                    // on the main thread below.
                    final Map<Long, Alarm> events = loadEvents(context);

                    // Reload all alarms in service with updated data
                    // Do this on UI thread
                    DelayedTaskRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A load without permission or with a failed query gives null: then
                            // there is nothing to apply.
                            if (events == null) {
                                return;
                            }
                            boolean changed = false;
                            // The data counts as changed if the sizes differ, an id is missing
                            // from the cache, or isSameAs fails. The loop stops at the first
                            // difference.
                            if (loadedEvents != null && events.size() == loadedEvents.size()) {
                                for (Map.Entry<Long, Alarm> entry : events.entrySet()) {
                                    long id = entry.getKey();
                                    Alarm event = entry.getValue();

                                    Alarm currentEvent = loadedEvents.get(id);
                                    if (currentEvent != null) {
                                        changed = !event.isSameAs(currentEvent);
                                    } else {
                                        changed = true;
                                    }

                                    if (changed) {
                                        break;
                                    }
                                }
                            } else {
                                changed = true;
                            }

                            if (changed) {
                                // The cache is swapped and alarms reloaded only on a real
                                // difference. Notifications caused by this app's own writes
                                // therefore do not reload identical data.
                                loadedEvents = events;

                                AlarmRepository.getInstance().applyCalendarAlarms(context, events);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Override deliverSelfNotifications to notify ContentObserver even if we were the ones who caused changes
         *
         * @return true
         */
        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this app also reach onChange.
            return true;
        }
    }
}
