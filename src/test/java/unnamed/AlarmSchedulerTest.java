/*
 * Checks that AlarmScheduler.scheduleDefault sets an RTC_WAKEUP broadcast alarm that is due within
 * a second and carries request code 999 and the assist action. It then checks that reschedule(999)
 * replaces that alarm with one eight hours later, and that reschedule(-1) leaves the single entry
 * as it is.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void assistIsScheduledAtOnceThenEveryEightHours() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        AlarmScheduler scheduler = AlarmScheduler.getInstance(context);

        long before = System.currentTimeMillis();
        scheduler.scheduleDefault();
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // Due at once: less than 1000 ms after the time read before scheduling.
        assertTrue(first.getTriggerAtMs() - before < 1000);
        ShadowPendingIntent pending = shadowOf(first.operation);
        assertTrue(pending.isBroadcast());
        assertEquals(999, pending.getRequestCode());
        Intent intent = pending.getSavedIntent();
        assertEquals("com.alarmclock.sleeptrack.free.assist", intent.getAction());
        assertEquals(999, intent.getIntExtra("requestId", 0));

        scheduler.reschedule(999);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Still one scheduled alarm, so rescheduling the same request replaces the entry instead
        // of adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 8 * 3600 * 1000 = 28,800,000 ms; the long suffix keeps the product in long arithmetic,
        // and the 1000 ms allowance covers time spent in the test.
        assertTrue(Math.abs(next.getTriggerAtMs() - before - 8 * 3600 * 1000L) < 1000);

        scheduler.reschedule(-1);
        // A request id of -1 leaves the count at one.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
