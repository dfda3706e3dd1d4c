/*
 * Maps each calendars, events or reminders URI through a UriMatcher to a SQLite table and reads
 * events through a view joined to their calendar. Inserts that name an unknown calendar or event
 * are rejected, and the content resolver is notified after each write.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * Stand-in for Android's calendar provider (authority com.android.calendar), which the
 * Robolectric host lacks. It keeps the calendars, events and reminders rows the app reads and
 * writes (only those columns) in SQLite, with one local calendar at owner access. Event queries
 * carry the calendar's account type, owner and reminder limit, as the real provider's do.
 * Deleting an event deletes its reminders. Tests and the start command register it with
 * Robolectric.setupContentProvider; the app's manifest does not name it.
 */
public class CalendarProviderStandIn extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int REMINDERS = 5;
    private static final int REMINDER_ID = 6;
    /**
     * TABLES is indexed by match code: odd codes are whole-table URIs and even codes single-row
     * URIs. The where, args, insert and getType methods rely on this parity, so new codes must
     * keep it.
     */
    private static final String[] TABLES = {null, "calendars", "calendars", "events", "events", "reminders", "reminders"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders/#", REMINDER_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Adds "_id = ?" for item URIs, keeping the caller's selection and arguments. */
    private static String where(int code, String selection) {
        if (code % 2 == 1) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 1) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String table = code == EVENTS || code == EVENT_ID ? "events_view" : TABLES[code];
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(code, selection),
                args(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 == 0) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (code == EVENTS && !exists(db, "calendars", values.getAsLong(CalendarContract.Events.CALENDAR_ID))) {
            throw new IllegalArgumentException("No calendar " + values.get(CalendarContract.Events.CALENDAR_ID));
        }
        if (code == REMINDERS && !exists(db, "events", values.getAsLong(CalendarContract.Reminders.EVENT_ID))) {
            throw new IllegalArgumentException("No event " + values.get(CalendarContract.Reminders.EVENT_ID));
        }
        long id = db.insertOrThrow(TABLES[code], null, values);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    private static boolean exists(SQLiteDatabase db, String table, Long id) {
        if (id == null) {
            return false;
        }
        Cursor c = db.query(table, new String[]{"_id"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(TABLES[code], values, where(code, selection), args(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(code, selection);
        String[] args = args(code, uri, selectionArgs);
        if (code == EVENTS || code == EVENT_ID) {
            // Reminders are deleted first with the same selection and arguments, because once the
            // event rows are gone this subquery finds nothing.
            String ids = "SELECT _id FROM events" + (where == null ? "" : " WHERE " + where);
            db.delete("reminders", "event_id IN (" + ids + ")", args);
        }
        int count = db.delete(TABLES[code], where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return (code % 2 == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code];
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "calendar-standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, "
                    + "name TEXT, calendar_displayName TEXT, ownerAccount TEXT, "
                    + "calendar_access_level INTEGER, maxReminders INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER NOT NULL, title TEXT, "
                    + "description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0, "
                    + "rrule TEXT, eventTimezone TEXT, eventStatus INTEGER, hasAlarm INTEGER DEFAULT 0, "
                    + "customAppPackage TEXT)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, "
                    + "minutes INTEGER, method INTEGER)");
            db.execSQL("CREATE VIEW events_view AS SELECT events.*, calendars.account_type AS account_type, "
                    + "calendars.ownerAccount AS ownerAccount, calendars.maxReminders AS maxReminders "
                    + "FROM events LEFT JOIN calendars ON events.calendar_id = calendars._id");
            ContentValues local = new ContentValues();
            local.put(CalendarContract.Calendars.ACCOUNT_NAME, "local");
            local.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            local.put(CalendarContract.Calendars.NAME, "local");
            local.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Local");
            local.put(CalendarContract.Calendars.OWNER_ACCOUNT, "local");
            local.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            local.put(CalendarContract.Calendars.MAX_REMINDERS, 5);
            db.insert("calendars", null, local);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
