/*
 * Offers ContentProvider-style query, getType, insert, update and delete over the SQLite tables
 * "event", "calendar", "healthy" and "events", choosing the table through a static UriMatcher.
 * Every table has a directory uri and an item uri that ends in a numeric id, and the item forms
 * limit the operation with "_id=<id>". onCreate creates dbHelper, so it must be called before any
 * data method. Each insert, update and delete notifies the content resolver, which lets cursors
 * returned by query refresh themselves.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class SleepTrackProvider {
    public SleepTrackProvider(Context context) {
        this.context = context;
    }

    /**
     * Uris must use this authority to match. Any uri that does not match makes each data method
     * throw.
     */
    private static final String AUTHORITY = "com.alarmclock.sleeptrack.free";
    private AlarmDatabaseHelper dbHelper;
    /**
     * The odd codes mark directory uris and the even codes mark item uris.
     */
    private static final int EVENT_DIR = 1;
    private static final int EVENT_ITEM = 2;
    private static final int CALENDAR_DIR = 3;
    private static final int CALENDAR_ITEM = 4;
    private static final int HEALTHY_DIR = 5;
    private static final int HEALTHY_ITEM = 6;
    private static final int EVENTS_DIR = 7;
    private static final int EVENTS_ITEM = 8;
    private static final UriMatcher uriMatcher;
    private Context context;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "event", EVENT_DIR);
        uriMatcher.addURI(AUTHORITY, "event/#", EVENT_ITEM);
        uriMatcher.addURI(AUTHORITY, "calendar", CALENDAR_DIR);
        uriMatcher.addURI(AUTHORITY, "calendar/#", CALENDAR_ITEM);
        uriMatcher.addURI(AUTHORITY, "healthy", HEALTHY_DIR);
        uriMatcher.addURI(AUTHORITY, "healthy/#", HEALTHY_ITEM);
        uriMatcher.addURI(AUTHORITY, "events", EVENTS_DIR);
        uriMatcher.addURI(AUTHORITY, "events/#", EVENTS_ITEM);
    }
    private Context getAppContext(){
        return this.context;
    }
    /**
     * Always returns true. Until it runs, dbHelper is null.
     */
    public boolean onCreate() {
        dbHelper = new AlarmDatabaseHelper(getAppContext());
        return true;
    }

    /**
     * For example, ".../event/5" matches EVENT_ITEM and queries "event" with _id=5, which
     * SQLiteQueryBuilder combines with the caller's selection using AND. Directory uris use the
     * caller's selection alone.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case EVENT_DIR:
                builder.setTables("event");
                break;
            case EVENT_ITEM:
                builder.setTables("event");
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getLastPathSegment());
                break;
            case CALENDAR_DIR:
                builder.setTables("calendar");
                break;
            case CALENDAR_ITEM:
                builder.setTables("calendar");
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getLastPathSegment());
                break;
            case HEALTHY_DIR:
                builder.setTables("healthy");
                break;
            case HEALTHY_ITEM:
                builder.setTables("healthy");
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getLastPathSegment());
                break;
            case EVENTS_DIR:
                builder.setTables("events");
                break;
            case EVENTS_ITEM:
                builder.setTables("events");
                builder.appendWhere("_id=");
                builder.appendWhere(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // The cursor watches the request uri, so notifications sent by the write methods for
            // that uri reach it.
            cursor.setNotificationUri(getAppContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Maps each match code to a cursor dir or item MIME type for its table. A uri that does not
     * match throws.
     */
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case EVENT_DIR:
                return "vnd.android.cursor.dir/event";
            case EVENT_ITEM:
                return "vnd.android.cursor.item/event";
            case CALENDAR_DIR:
                return "vnd.android.cursor.dir/calendar";
            case CALENDAR_ITEM:
                return "vnd.android.cursor.item/calendar";
            case HEALTHY_DIR:
                return "vnd.android.cursor.dir/healthy";
            case HEALTHY_ITEM:
                return "vnd.android.cursor.item/healthy";
            case EVENTS_DIR:
                return "vnd.android.cursor.dir/events";
            case EVENTS_ITEM:
                return "vnd.android.cursor.item/events";
        }
        throw new IllegalArgumentException("Unknown URI");

    }

    /**
     * On a directory uri the caller's selection is passed straight through, and a null selection
     * deletes every row. On an item uri the id comes first, and the caller's selection follows in
     * parentheses.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows;
        switch (uriMatcher.match(uri)) {
            case EVENT_DIR:
                deletedRows = db.delete("event", selection, selectionArgs);
                break;
            case EVENT_ITEM:
                String alarmId = uri.getLastPathSegment();
                String args = "_id=" + alarmId;
                // For example, events/7 with "type=?" gives "_id=7 AND (type=?)".
                if (!TextUtils.isEmpty(selection)) {
                    args += " AND (" + selection + ")";
                }
                deletedRows = db.delete("event", args, selectionArgs);
                break;
            case CALENDAR_DIR:
                deletedRows = db.delete("calendar", selection, selectionArgs);
                break;
            case CALENDAR_ITEM:
                String calendarId = uri.getLastPathSegment();
                String calendarArgs = "_id=" + calendarId;
                if (!TextUtils.isEmpty(selection)) {
                    calendarArgs += " AND (" + selection + ")";
                }
                deletedRows = db.delete("calendar", calendarArgs, selectionArgs);
                break;
            case HEALTHY_DIR:
                deletedRows = db.delete("healthy", selection, selectionArgs);
                break;
            case HEALTHY_ITEM:
                String healthyId = uri.getLastPathSegment();
                String healthyArgs = "_id=" + healthyId;
                if (!TextUtils.isEmpty(selection)) {
                    healthyArgs += " AND (" + selection + ")";
                }
                deletedRows = db.delete("healthy", healthyArgs, selectionArgs);
                break;
            case EVENTS_DIR:
                deletedRows = db.delete("events", selection, selectionArgs);
                break;
            case EVENTS_ITEM:
                String eventId = uri.getLastPathSegment();
                String eventArgs = "_id=" + eventId;
                if (!TextUtils.isEmpty(selection)) {
                    eventArgs += " AND (" + selection + ")";
                }
                deletedRows = db.delete("events", eventArgs, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        // The change is announced even when no rows were deleted.
        getAppContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    }

    /**
     * Accepts only item uris and uses only the id from the uri. The caller's selection and
     * arguments are not used. A directory uri throws UnsupportedOperationException, while the
     * other methods throw IllegalArgumentException.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected;
        switch (uriMatcher.match(uri)) {
            case EVENT_ITEM:
                rowsAffected = db.update("event", values, "_id=" + uri.getLastPathSegment(), null);
                break;
            case CALENDAR_ITEM:
                rowsAffected = db.update("calendar", values, "_id=" + uri.getLastPathSegment(), null);
                break;
            case HEALTHY_ITEM:
                rowsAffected = db.update("healthy", values, "_id=" + uri.getLastPathSegment(), null);
                break;
            case EVENTS_ITEM:
                rowsAffected = db.update("events", values, "_id=" + uri.getLastPathSegment(), null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        getAppContext().getContentResolver().notifyChange(uri, null);
        return rowsAffected;
    }

    /**
     * Insert works only on directory uris. The returned uri is built from another contract's
     * CONTENT_URI plus the new row id, not from the request uri; for example, a "healthy" insert
     * returns AlarmContract.CONTENT_URI with the id appended.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        Uri resultUri;
        switch (uriMatcher.match(uri)) {
            case EVENT_DIR:
                rowId = insertRow(values, "event");
                resultUri = EventUri.CONTENT_URI;
                break;
            case CALENDAR_DIR:
                rowId = insertRow(values, "calendar");
                resultUri = AlarmCalendarContract.CONTENT_URI;
                break;
            case HEALTHY_DIR:
                rowId = insertRow(values, "healthy");
                resultUri = AlarmContract.CONTENT_URI;
                break;
            case EVENTS_DIR:
                // "events" rows skip insertRow, so a supplied _id is passed to SQLite as
                // given.
                rowId = db.insert("events", null, values);
                resultUri = AlarmUriBuilder.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert from uri: " + uri);
        }
        Uri insertedUri = ContentUris.withAppendedId(resultUri, rowId);
        getAppContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    /**
     * Runs inside a transaction. If values has an _id above -1 that already exists in the table,
     * _id is set to null so that SQLite assigns a new one. For example, a supplied _id of 12 that
     * is already taken produces a new row with a different id. The _id value must be a Long for
     * the cast to succeed.
     */
    private long insertRow(ContentValues values, String tableName) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            Object idObject = values.get("_id");
            if (idObject != null && (long) idObject > -1L) {
                long id = (long) idObject;
                Cursor cursor = database.query(tableName, new String[]{"_id"}, "_id = ?", new String[]{"" + id}, null, null, null);
                if (cursor.moveToFirst()) {
                    values.putNull("_id");
                }
                cursor.close();
            }

            // "ringtone" is the null-column hack, so an empty values set still inserts a row.
            // setTransactionSuccessful runs before the rowId check, so endTransaction commits even
            // when the insert failed and SQLException is thrown.
            long rowId = database.insert(tableName, "ringtone", values);
            database.setTransactionSuccessful();
            if (rowId < 0L) {
                throw new SQLException("Failed to insert row");
            }
            return rowId;
        } finally {
            database.endTransaction();
        }
    }
}
