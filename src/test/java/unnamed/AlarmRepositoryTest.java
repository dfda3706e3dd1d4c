/*
 * Exercises AlarmRepository against a Robolectric calendar provider. Alarms of each group are
 * built with AlarmQuery.buildAlarm and then added, edited or deleted through the repository. They
 * are read back after refreshAlarms to check both what was stored and what was written to the
 * Events and Reminders tables. setUp grants calendar read and write, registers
 * CalendarProviderStandIn under CalendarContract.AUTHORITY, turns the calendar option on, does a
 * first refresh and attaches a listener that records action codes. Whatever that listener recorded
 * during setUp is cleared, so each test sees only its own codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRepositoryTest {
    private Application app;
    private AlarmRepository scheduler;
    /**
     * Action codes seen by the listener, in order; the tests expect 1 after an add, 3 after an
     * edit and 2 after a delete.
     */
    private final List<Integer> actions = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        AlarmServiceManager.getInstance(app).setCalendarOn(true);
        scheduler = AlarmRepository.getInstance();
        // Refreshed before the listener is added; addEachKind_storedAndReloaded expects this first
        // load to have stored the switched-off GROUP_FIRST defaults.
        scheduler.refreshAlarms(app);
        scheduler.addListener(new ItemsBinder<Alarm>() {
            @Override
            public void onItemsChanged(List<Alarm> items, int action, Object... args) {
                // Action 4 is never recorded, so the asserted lists compare against adds, edits
                // and deletes alone.
                if (action != 4) {
                    actions.add(action);
                }
            }
        });
        TestApp.flush();
        // Anything recorded while setUp's own work was flushed is dropped, so each test's expected
        // list starts empty.
        actions.clear();
    }

    /**
     * Builds an alarm of the group at the time, adds it and flushes; the returned object is the
     * one handed to addAlarm, whose id the tests later check is not negative.
     */
    private Alarm add(AlarmGroups group, Calendar time) {
        Alarm alarm = AlarmQuery.buildAlarm(app, group, time);
        scheduler.addAlarm(alarm, app);
        TestApp.flush();
        return alarm;
    }

    /** The stored alarms after a fresh load, by group. */
    private Alarm reloaded(AlarmGroups group) {
        // Reloads from storage first, so the match reflects what was persisted rather than the
        // in-memory alarm; returns the first alarm whose first query has the group, or null if
        // there is none, as after a delete.
        scheduler.refreshAlarms(app);
        for (Alarm alarm : scheduler.getAlarmMap().values()) {
            if (alarm.getFirstQuery() != null && alarm.getFirstQuery().getGroup() == group) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * A calendar change while read access is revoked is passed over; with no calendar at
     * contributor access, a schedule goes to the last calendar listed.
     */
    @Test
    public void calendarChangeWithoutReadAccess_andNoWritableCalendar() {
        // No assertion covers this part; it only has to complete while the observer is registered
        // and READ_CALENDAR is denied.
        CalendarEventManager.getInstance().registerObserver();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        ContentValues access = new ContentValues();
        access.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        // Every calendar row is set to read-only access, so none is left at contributor level for
        // the schedule added below.
        app.getContentResolver().update(CalendarContract.Calendars.CONTENT_URI, access, null, null);
        TestApp.flush();
        CalendarEventManager.getInstance().unregisterObserver();

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // State is reset and the repository taken fresh after the permission returns; the single
        // event row asserted below shows the schedule was still written to a calendar.
        TestApp.reset();
        scheduler = AlarmRepository.getInstance();
        scheduler.refreshAlarms(app);
        add(AlarmGroups.SCHEDULE, Calendar.getInstance());
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI));
    }

    @Test
    public void addEachKind_storedAndReloaded() {
        Calendar time = Calendar.getInstance();
        // Two days ahead at 07:15, so the stored hour and minute can be read back exactly.
        time.add(Calendar.DAY_OF_YEAR, 2);
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 15);
        Alarm plain = add(AlarmGroups.ALARM, time);
        add(AlarmGroups.DATE, time);
        add(AlarmGroups.WEEKENDS, time);
        // Built by hand instead of through add so its label and weekly Monday rule are set before
        // it is stored.
        Alarm schedule = AlarmQuery.buildAlarm(app, AlarmGroups.SCHEDULE, time);
        schedule.getTrigger().setLabel("Dentist");
        schedule.getTrigger().setRule("FREQ=WEEKLY;BYDAY=MO");
        scheduler.addAlarm(schedule, app);
        TestApp.flush();
        assertTrue(plain.getId() >= 0 && schedule.getId() >= 0);
        // Four adds, four 1s.
        assertEquals(List.of(1, 1, 1, 1), actions);

        Alarm alarm = reloaded(AlarmGroups.ALARM);
        assertTrue(alarm.getFirstQuery() instanceof TimeOfDayTrigger);
        assertEquals(7, alarm.getFirstQuery().getHour());
        assertEquals(15, alarm.getFirstQuery().getMinute());
        Alarm date = reloaded(AlarmGroups.DATE);
        assertEquals(time.get(Calendar.DAY_OF_MONTH), date.getFirstQuery().getDay());
        // Calendar.MONTH counts from 0 while the stored month counts from 1, so March is 2 in time
        // and 3 in the query.
        assertEquals(time.get(Calendar.MONTH) + 1, date.getFirstQuery().getMonth());
        assertEquals(4, reloaded(AlarmGroups.WEEKENDS).events.size());
        // The default groups stored on the first load, switched off.
        Alarm defaults = reloaded(AlarmGroups.GROUP_FIRST);
        // Like WEEKENDS, the default group is expected to reload with four events, and its first
        // query must be disabled.
        assertEquals(4, defaults.events.size());
        assertTrue(!defaults.getFirstQuery().isEnabled());

        Alarm loaded = reloaded(AlarmGroups.SCHEDULE);
        AlarmTrigger trigger = loaded.getTrigger();
        assertEquals("Dentist", trigger.getLabel());
        // FREQ=WEEKLY;BYDAY=MO is expected to read back as repeat unit 1 with Monday flagged;
        // weekdays is indexed by Calendar day minus one, so Monday (2) is index 1.
        assertEquals(1, trigger.repeat.unit);
        assertTrue(trigger.repeat.weekdays[Calendar.MONDAY - 1]);
        assertEquals(1, loaded.events.size());
        // Only the schedule reaches the calendar provider, as one event and one reminder; the
        // ALARM, DATE and WEEKENDS alarms add no rows.
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI));
        assertEquals(1, count(CalendarContract.Reminders.CONTENT_URI));
    }

    @Test
    public void calendarChange_reachesSchedulerThroughObserver() {
        // With the observer registered, an insert made straight into the provider is expected to
        // reach the repository without a manual refresh.
        CalendarEventManager.getInstance().registerObserver();
        android.content.ContentValues event = new android.content.ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, "Party");
        event.put(CalendarContract.Events.DTSTART, System.currentTimeMillis() + 3600000);
        event.put(CalendarContract.Events.DTEND, System.currentTimeMillis() + 7200000);
        event.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        TestApp.flush();
        boolean found = false;
        // The loop checks every alarm for one with a trigger labelled Party, not just the first.
        for (Alarm alarm : scheduler.getAlarmMap().values()) {
            found |= alarm.hasTrigger() && "Party".equals(alarm.getTrigger().getLabel());
        }
        assertTrue(found);
        CalendarEventManager.getInstance().unregisterObserver();
    }

    /**
     * Counts every row of the table, with no selection; the cursor is closed before returning.
     */
    private int count(android.net.Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void editAndDelete_tellListeners() throws Exception {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, 1);
        Alarm alarm = add(AlarmGroups.ALARM, time);
        // The edit is made on the result of copy() taken from the repository's map, then handed to
        // editAlarm.
        Alarm copy = scheduler.getAlarmMap().get(alarm.getId()).copy();
        copy.getFirstQuery().setLabel("Gym");
        copy.getFirstQuery().setHour(5);
        scheduler.editAlarm(copy, app);
        TestApp.flush();
        assertEquals("Gym", reloaded(AlarmGroups.ALARM).getFirstQuery().getLabel());

        // The alarm to delete comes from a fresh load, not the object add returned.
        Alarm stored = reloaded(AlarmGroups.ALARM);
        scheduler.deleteAlarm(stored, app);
        TestApp.flush();
        assertNull(reloaded(AlarmGroups.ALARM));
        // One add, one edit and one delete, in that order.
        assertEquals(List.of(1, 3, 2), actions);
    }

    @Test
    public void deleteSchedule_removesEventAndReminders() {
        // schedule is kept only for the id check at the end.
        Alarm schedule = add(AlarmGroups.SCHEDULE, Calendar.getInstance());
        Alarm stored = reloaded(AlarmGroups.SCHEDULE);
        assertNotNull(stored);
        scheduler.deleteAlarm(stored, app);
        TestApp.flush();
        assertNull(reloaded(AlarmGroups.SCHEDULE));
        // Deleting a schedule must remove both its event row and its reminder row.
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI));
        assertTrue(schedule.getId() >= 0);
    }
}
