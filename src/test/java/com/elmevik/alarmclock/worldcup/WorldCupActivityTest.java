/*
 * Checks the World Cup match list in Robolectric: one test turns a match's alarm switch on and
 * then off and reads the stored alarm back, the other checks that the list opens scrolled to the
 * first match of the current day. Each test starts from a reset TestApp with the default time zone
 * forced to UTC, and the previous zone is restored afterwards. The open helper launches the
 * activity through its static launch method, runs it through setup and idles the main looper so
 * posted work is done before any assertion.
 */
package com.elmevik.alarmclock.worldcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.elmevik.alarmclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import unnamed.Alarm;
import unnamed.AlarmDataStore;
import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.TestApp;
import unnamed.WorldCupData;
import unnamed.WorldCupMatch;

@RunWith(RobolectricTestRunner.class)
public class WorldCupActivityTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        TestApp.reset();
        zone = TimeZone.getDefault();
        // Forcing UTC makes the yyyy-MM-dd formatting of the current date, and so the day key
        // computed for today, independent of the zone of the machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private WorldCupActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        WorldCupActivity.launch(app);
        // launch only records a start intent on the shadow application; building the activity from
        // that intent and calling setup runs it through create, start and resume.
        WorldCupActivity activity = Robolectric.buildActivity(WorldCupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The stored alarm at the kick-off of the given match, or null. */
    private static AlarmQuery storedAt(WorldCupMatch match) {
        List<Alarm> alarms = AlarmDataStore.getInstance().loadAlarms(RuntimeEnvironment.getApplication());
        for (Alarm alarm : alarms) {
            AlarmQuery query = alarm.getFirstQuery();
            // A stored alarm matches only when its first query's event time equals the kick-off in
            // milliseconds; the first match found is returned.
            if (query != null && query.getEventTime() == match.getMatchTime().getTime()) {
                return query;
            }
        }
        return null;
    }

    @Test
    public void matchSwitchStoresAnAlarmAtKickOffAndSwitchesItOff() {
        WorldCupActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        WorldCupMatch match = new WorldCupData().items.get(4);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to row 4 and the looper idled before the switch is looked up.
        list.scrollToPosition(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SwitchCompat matchSwitch = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.switch_match_alarm);

        matchSwitch.performClick();
        // The store is read only after TestApp.flush, so the save started by the switch click is
        // seen.
        TestApp.flush();
        AlarmQuery stored = storedAt(match);
        assertNotNull(stored);
        assertTrue(stored.isEnabled());
        assertEquals("France VS Australia", stored.getLabel());
        // A fresh default-group alarm built after the click still has an empty label, so the match
        // label is set only on the stored alarm.
        assertEquals("", AlarmQuery.buildAlarm(activity, AlarmGroups.DEFAULT_GROUP).getFirstQuery().getLabel());

        matchSwitch.performClick();
        TestApp.flush();
        // The second click leaves the alarm stored but disabled; storedAt still finds it.
        assertFalse(storedAt(match).isEnabled());
    }

    @Test
    public void listOpensAtTheFirstMatchOfToday() {
        List<WorldCupMatch> matches = new WorldCupData().items;
        // Checks the data the next assertion depends on: 64 matches, and the first match of the
        // fixed day key at index 17.
        assertEquals(64, matches.size());
        int key = WorldCupMatch.dateToKey("2018-06-20");
        int first = -1;
        for (int i = 0; i < matches.size() && first < 0; i++) {
            if (matches.get(i).getDateKey() == key) {
                first = i;
            }
        }
        assertEquals(17, first);

        int today = WorldCupMatch.dateToKey(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        int expected = 0;
        // Scanning backwards without a break leaves expected at the lowest index with today's key,
        // or 0 when no match falls on today.
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (matches.get(i).getDateKey() == today) {
                expected = i;
            }
        }
        RecyclerView list = open().findViewById(R.id.recycler_view);
        assertEquals(expected, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
