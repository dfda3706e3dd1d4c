/*
 * Checks that MissedAlarmStore records missed firings, keeps them apart by group and alarm id,
 * lists a health group under its latest firing, writes them to the "miss_alarm" preferences, and
 * posts and then cancels a notification. setUp calls TestApp.reset, which reopens the store's
 * preferences and empties its entries and listeners. Without that, the singleton store would keep
 * the previous test's data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MissedAlarmStoreTest {
    private Application app;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a firing of the given group and alarm id, set daysAgo days before now, with the given
     * label.
     */
    private static AlarmEntry entry(AlarmGroups group, long alarmId, int daysAgo, String label) {
        TimeOfDayTrigger trigger = new TimeOfDayTrigger();
        trigger.setGroup(group.getId());
        trigger.setId(alarmId);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, -daysAgo);
        AlarmEntry entry = new AlarmEntry(at, trigger);
        entry.label = label;
        return entry;
    }

    @Test
    public void missedAlarm_recordedListedCleared() {
        MissedAlarmStore store = MissedAlarmStore.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        store.addMissed(entry(AlarmGroups.ALARM, 5, 0, "Run"), app);
        // An older firing of the same alarm does not replace the newer one.
        store.addMissed(entry(AlarmGroups.ALARM, 5, 1, "Old"), app);
        // Same alarm id in another group: kept apart, also on disk.
        store.addMissed(entry(AlarmGroups.DATE, 5, 2, "Visit"), app);
        // Two alarms of one health group are listed as its latest.
        store.addMissed(entry(AlarmGroups.EVERYDAY, 7, 3, "Water"), app);
        store.addMissed(entry(AlarmGroups.EVERYDAY, 8, 4, "Water 2"), app);

        List<MissedAlarmStore.MissedEntry> list = store.getEntries();
        // Five adds give three listed entries. Run stays because Old is older. Visit is kept apart
        // by its group. Water is the newer of the two EVERYDAY alarms (3 days ago against 4). The
        // expected order runs from the oldest firing, Water, to the newest, Run.
        assertEquals(3, list.size());
        assertEquals("Water", list.get(0).label);
        assertEquals("Visit", list.get(1).label);
        assertEquals("Run", list.get(2).label);
        // Four stored keys match the four distinct group and alarm-id pairs added, although only
        // three entries are listed.
        assertEquals(4, app.getSharedPreferences("miss_alarm", 0).getAll().size());
        assertNotNull(shadowOf(nm).getNotification(763892));

        // Clearing must empty the count and also cancel the notification posted under the same id.
        store.clearAll();
        assertEquals(0, store.getCount());
        assertNull(shadowOf(nm).getNotification(763892));
    }
}
