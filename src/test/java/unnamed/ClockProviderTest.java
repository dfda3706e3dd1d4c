/*
 * Tests the clock content provider through the application's ContentResolver under Robolectric.
 * One test runs insert, update, query and delete against each of four table URIs and checks that
 * every table ends with the row count it started with. The other saves an alarm definition and its
 * firing entries through AlarmDataStore and reads them back. The helpers row() and count() build
 * the inserted columns and count a table's rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ClockProviderTest {

    /**
     * Builds the columns all four tables accept, and adds year, month and day (2025, 3, 9) only
     * when dated is true. The hour of 7 and the label "Run" are checked later: the update replaces
     * only the label, so the hour must still read 7.
     */
    private static ContentValues row(boolean dated) {
        ContentValues v = new ContentValues();
        if (dated) {
            v.put("year", 2025);
            v.put("month", 3);
            v.put("day", 9);
        }
        v.put("hour", 7);
        v.put("minutes", 30);
        v.put("vibrate", 1);
        v.put("label", "Run");
        return v;
    }

    @Test
    public void insertQueryUpdateDelete_eachTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Lets queued background work and main-thread posts finish first, so they cannot change a
        // table's row count between the before count and the final check.
        TestApp.flush();
        Uri[] tables = {EventUri.CONTENT_URI, AlarmCalendarContract.CONTENT_URI, AlarmContract.CONTENT_URI, AlarmUriBuilder.CONTENT_URI};
        for (Uri table : tables) {
            // Comparing with == works because the loop walks the same constant Uri objects that
            // the array holds. Only the calendar table and the AlarmUriBuilder table get the date
            // columns.
            boolean dated = table == AlarmCalendarContract.CONTENT_URI || table == AlarmUriBuilder.CONTENT_URI;
            int before = count(resolver, table);
            ContentValues values = row(dated);
            // The AlarmUriBuilder table takes alarm_state where the other three take enabled, and
            // both are set to 1.
            values.put(table == AlarmUriBuilder.CONTENT_URI ? "alarm_state" : "enabled", 1);
            Uri item = resolver.insert(table, values);
            // Insert returns the table URI with the new row id appended. Stripping a trailing
            // "/digits" must give back the table URI, so "<table>/12" becomes "<table>".
            assertEquals(table, Uri.parse(item.toString().replaceAll("/\\d+$", "")));

            ContentValues update = new ContentValues();
            update.put("label", "Swim");
            assertEquals(1, resolver.update(item, update, null, null));
            // Querying the item URI must return that single row: its _id parsed from the URI, the
            // hour of 7 left alone by the update, and the replaced label.
            Cursor c = resolver.query(item, new String[]{"_id", "hour", "label"}, null, null, null);
            assertTrue(c.moveToFirst());
            assertEquals(ContentUris.parseId(item), c.getLong(0));
            assertEquals(7, c.getInt(1));
            assertEquals("Swim", c.getString(2));
            c.close();

            // Deleting by item URI removes one row. Getting back to the before count then shows
            // the insert added exactly one row.
            assertEquals(1, resolver.delete(item, null, null));
            assertEquals(before, count(resolver, table));
        }
    }

    /**
     * A null projection and a null selection count every row in the table.
     */
    private static int count(ContentResolver resolver, Uri table) {
        Cursor c = resolver.query(table, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void definitionsAndEntries_roundTrip() {
        // The alarm is read back by the trigger's id after insertAlarm, and the full query strings
        // of the saved and read alarms must match.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TimeOfDayTrigger trigger = new TimeOfDayTrigger();
        trigger.setHour(6);
        trigger.setMinute(45);
        trigger.setSnoozeTimes(5);
        trigger.setRepeatSet(null);
        AlarmEvent saved = AlarmDataStore.insertAlarm(resolver, new AlarmEvent(trigger));
        AlarmEvent read = AlarmDataStore.queryAlarmEvent(resolver, trigger.getId(), EventUri.COLUMNS, EventUri.CONTENT_URI);
        assertEquals(saved.query.toString(), read.query.toString());
        // A missing repeat is stored as every day.
        assertEquals(127, read.query.getRepeatSet().getBits());
        // The snooze count of 5 set on the trigger must come back through the context-based
        // lookup.
        assertEquals(5, AlarmDataStore.getSnoozeTimes(RuntimeEnvironment.getApplication(), trigger.getId()));

        Calendar at = Calendar.getInstance();
        at.set(2025, Calendar.MARCH, 9, 6, 45, 0);
        // Calendar.set leaves the milliseconds of the current time in place, which is why the
        // entry's time is later compared only to the minute.
        AlarmEntry entry = AlarmDataStore.saveAlarmEntry(resolver, new AlarmEntry(at, trigger));
        // The same firing of the same alarm is updated, not added again.
        assertEquals(entry.id, AlarmDataStore.saveAlarmEntry(resolver, new AlarmEntry(at, trigger)).id);
        AlarmEntry loaded = AlarmDataStore.getAlarmEntry(resolver, entry.id);
        // Dividing by 60000 compares whole minutes, so leftover milliseconds or seconds from
        // storage do not fail the check.
        assertEquals(at.getTimeInMillis() / 60000, loaded.getCalendar().getTimeInMillis() / 60000);
        assertEquals(Long.valueOf(trigger.getId()), loaded.alarmId);
        // Exactly one entry for this alarm in the ALARM group confirms that saving the same firing
        // twice did not add a second row.
        assertEquals(1, AlarmDataStore.queryAlarmEntries(resolver, trigger.getId(), AlarmGroups.ALARM.getId()).size());
        assertTrue(AlarmDataStore.deleteAlarmEntry(resolver, entry.id));
    }
}
