/*
 * Drives alarms end to end under Robolectric: an alarm is saved, its registration is found on the
 * shadow AlarmManager, fired, and the ring screen is built from the activity intent the service
 * started. setUp resets TestApp, drops the AlarmNotifier singleton and static fields, clears the
 * missed store and registers media info for the default ringtone. Helpers are meant to be called
 * in order: save, then firings or firingAt, then fire, then ringScreen, and only then a click or a
 * stop on the screen. Tests check trigger times, the state extra, notifications, the missed-alarm
 * store and which ring screen wins when two alarms ring in turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.core.AlarmIntentService;
import com.elmevik.alarmclock.module.activity.MissedEventsActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Alarms from saving to ringing, snooze, dismiss, missed and boot, driven the way Android drives
 * the app: AlarmManager fires, AlarmReceiver starts AlarmIntentService, the ring screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {
    private Application app;
    private ShadowAlarmManager alarmManager;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The static instance is cleared so that AlarmNotifier.getInstance builds a new notifier
        // in this test rather than returning one from an earlier test.
        ReflectionHelpers.setStaticField(AlarmNotifier.class, "instance", null);
        NotificationHelper.lastAlarm = null;
        ActivityTracker.currentActivity = null;
        app = RuntimeEnvironment.getApplication();
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MissedAlarmStore.getInstance().clearAll();
        // ShadowMediaPlayer needs media info for a data source before that source can be prepared;
        // here the default ringtone gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TimeUtils.getDefaultRingtone(app, 1)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void savedAlarmIsRegisteredForItsTimeAndRings() throws Exception {
        // save returns today's 7:30, or tomorrow's if 7:30 has already passed today.
        Calendar time = save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY);
        List<ScheduledAlarm> firings = firings();
        assertEquals(1, firings.size());
        assertEquals(time.getTimeInMillis(), firings.get(0).getTriggerAtMs());
        assertEquals(1, state(firings.get(0)));

        fire(firings.get(0));
        ActivityController<ReminderActivity> screen = ringScreen();
        assertTrue(shadowOf(AlarmNotifier.getInstance(app).getPlayer()).isReallyPlaying());
        // Left ringing, it counts as missed after the auto-silence minutes (default 10).
        assertEquals(0, state(firings().get(0)));
        // After the firing, the first state-change registration carries state 0 and a trigger
        // 600000 ms after the ring time.
        assertEquals(time.getTimeInMillis() + 10 * 60000, firings().get(0).getTriggerAtMs());

        // Stopping the ring screen while it rings silences the player and posts notification 4096.
        screen.pause().stop();
        assertFalse(AlarmNotifier.getInstance(app).isPlaying());
        assertNotNull(shadowOf(notifications).getNotification(4096));
    }

    @Test
    public void scheduleRingsWithItsTitle() throws Exception {
        // Calendar permissions and a content provider for the CalendarContract authority are set
        // up before calendar mode is turned on and the alarms are refreshed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        AlarmServiceManager.getInstance(app).setCalendarOn(true);
        AlarmRepository.getInstance().refreshAlarms(app);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, 2);
        // The schedule is two hours ahead, so its firing is still in the future when it is
        // registered.
        Alarm schedule = AlarmQuery.buildAlarm(app, AlarmGroups.SCHEDULE, time);
        schedule.getFirstQuery().setLabel("Dentist");
        AlarmRepository.getInstance().addAlarm(schedule, app);
        TestApp.flush();
        fire(firings().get(0));
        assertEquals("Dentist", ((TextView) ringScreen().get().findViewById(R.id.tv_event)).getText().toString());
    }

    @Test
    public void snoozeFromTheRingScreen() throws Exception {
        save(AlarmGroups.SPECIAL, at(7, 30), RepeatSet.EVERY_DAY);
        ActivityController<ReminderActivity> screen = null;
        for (int i = 0; i < 5; i++) {
            fire(firings().get(0));
            screen = ringScreen();
            // The time is taken before the click, so assertSnoozed can require a snooze base no
            // earlier than this minute.
            long pressed = System.currentTimeMillis();
            // The fourth ring is dismissed; the fifth is the next firing, stored in the freed row id.
            screen.get().findViewById(i == 3 ? R.id.close : R.id.nap).performClick();
            TestApp.runAlarmServices();
            assertTrue(screen.get().isFinishing());
            // Only rounds 0 and 4 are checked, because each is the first snooze of its firing.
            if (i == 0 || i == 4) {
                // SPECIAL alarms snooze 5 minutes for the first three snoozes of a firing.
                assertSnoozed(screen.getIntent().getLongExtra("id", -1), pressed, 5);
            }
        }
    }

    @Test
    public void ringScreenOffersNoSnoozeOnceTheSnoozeCountIsReached() throws Exception {
        save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY); // snooze count 3
        // Three snoozes each find the nap button visible; the fourth firing must hide it.
        for (int i = 0; i < 3; i++) {
            fire(firings().get(0));
            View nap = ringScreen().get().findViewById(R.id.nap);
            assertEquals(View.VISIBLE, nap.getVisibility());
            nap.performClick();
            TestApp.runAlarmServices();
        }
        fire(firings().get(0));
        assertEquals(View.INVISIBLE, ringScreen().get().findViewById(R.id.nap).getVisibility());
    }

    @Test
    public void snoozeFromTheNotification() throws Exception {
        save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY);
        fire(firings().get(0));
        ActivityController<ReminderActivity> screen = ringScreen();
        screen.pause().stop();

        Notification notification = shadowOf(notifications).getNotification(4096);
        long pressed = System.currentTimeMillis();
        // The notification's RemoteViews are inflated into a throwaway parent so its snooze view
        // can be clicked like a real button.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.alarm_noti_snooze).performClick();
        TestApp.runAlarmServices();

        assertNull(shadowOf(notifications).getNotification(4096));
        // For an ALARM-group alarm, a snooze from the notification lasts 10 minutes; a SPECIAL
        // alarm snoozed 5 minutes in snoozeFromTheRingScreen.
        assertSnoozed(screen.getIntent().getLongExtra("id", -1), pressed, 10);
    }

    @Test
    public void dismissRegistersTheNextDayOfARepeatingAlarmAndNothingForAOneOff() throws Exception {
        // now is the current minute with seconds cleared, so it is never after the current instant
        // and save returns tomorrow's time; at 14:05:37 that is tomorrow at 14:05:00.
        Calendar now = at(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
        Calendar tomorrow = save(AlarmGroups.ALARM, now, RepeatSet.EVERY_DAY);
        // A repeat value of 0 makes the reminder a one-off.
        save(AlarmGroups.REMINDER, now, 0);

        for (Alarm alarm : AlarmRepository.getInstance().fetchAlarms(app, false)) {
            // This minute's firing of each alarm has come.
            AlarmEntry entry = new AlarmEntry(now, alarm.events.get(0).trigger);
            AlarmActionHandler.scheduleAlarm(app, AlarmDataStore.saveAlarmEntry(app.getContentResolver(), entry));
            fire(firingAt(now.getTimeInMillis()));
            ActivityController<ReminderActivity> screen = ringScreen();
            screen.get().findViewById(R.id.close).performClick();
            TestApp.runAlarmServices();
            assertFalse(AlarmNotifier.getInstance(app).isPlaying());
        }
        TestApp.flush();

        List<ScheduledAlarm> firings = firings();
        assertEquals(1, firings.size());
        // Only the repeating alarm's next-day firing remains; the one-off registered nothing.
        assertEquals(tomorrow.getTimeInMillis(), firings.get(0).getTriggerAtMs());
        for (Alarm alarm : AlarmRepository.getInstance().fetchAlarms(app, false)) {
            AlarmQuery query = alarm.events.get(0).trigger;
            // After dismissal the ALARM stays enabled and the one-off REMINDER is disabled.
            assertEquals(query.getType() == AlarmGroups.ALARM, query.isEnabled());
        }
    }

    @Test
    public void alarmLeftRingingIsMissedAndListed() throws Exception {
        save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY);
        fire(firings().get(0));
        ActivityController<ReminderActivity> screen = ringScreen();

        // Firing the same registration again, which now carries state 0, is what moves the ringing
        // alarm into the missed store.
        fire(firings().get(0));
        // The ring screen left after the firing was missed posts no alarm notification.
        screen.pause().stop();
        assertEquals(1, MissedAlarmStore.getInstance().getCount());
        assertNull(shadowOf(notifications).getNotification(4096));
        Notification missed = shadowOf(notifications).getNotification(763892);
        // Sending the missed notification's content intent must start MissedEventsActivity;
        // opening it lists one entry, empties the store and cancels that notification.
        missed.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MissedEventsActivity.class.getName(), open.getComponent().getClassName());
        MissedEventsActivity activity = Robolectric.buildActivity(MissedEventsActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_content);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, MissedAlarmStore.getInstance().getCount());
        assertNull(shadowOf(notifications).getNotification(763892));
    }

    @Test
    public void bootCompletedRegistersEveryEnabledAlarmAgain() throws Exception {
        Calendar first = save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY);
        Calendar second = save(AlarmGroups.REMINDER, at(22, 15), RepeatSet.EVERY_DAY);
        Alarm off = AlarmQuery.buildAlarm(app, AlarmGroups.ALARM, at(9, 0));
        off.events.get(0).trigger.setEnabled(false);
        AlarmRepository.getInstance().addAlarm(off, app);
        TestApp.flush();
        assertEquals(2, firings().size());

        // Clearing the shadow registrations ensures that only the ones made by the boot handling
        // are counted below.
        ShadowAlarmManager.reset();
        // Every intent registered after boot must carry the global id plus one, so boot handling
        // raises the id exactly once.
        int globalId = AlarmRepository.getInstance().getGlobalId();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.runAlarmServices();

        List<Long> times = new ArrayList<Long>();
        for (ScheduledAlarm firing : firings()) {
            times.add(firing.getTriggerAtMs());
            assertEquals(globalId + 1, shadowOf(firing.operation).getSavedIntent().getIntExtra("intent.extra.alarm.global.id", 0));
        }
        // The disabled 9:00 alarm gets no registration, so exactly two remain.
        assertEquals(2, times.size());
        assertTrue(times.contains(first.getTimeInMillis()));
        assertTrue(times.contains(second.getTimeInMillis()));
    }

    @Test
    public void higherGroupRingsWhenItComesSecond() throws Exception {
        // Both alarms share 7:30; the REMINDER rings first, then the ALARM arrives.
        long alarm = ringInTurn(AlarmGroups.REMINDER, at(7, 30), AlarmGroups.ALARM, at(7, 30));
        // The ring screen, handed over to the newer alarm, keeps the screen on.
        int flags = ActivityTracker.currentActivity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(alarm, ringScreen().getIntent().getLongExtra("id", -1));
        assertTrue(AlarmNotifier.getInstance(app).isPlaying());
        assertMissedGroup(AlarmGroups.REMINDER);
    }

    @Test
    public void higherGroupKeepsRingingWhenALowerOneComes() throws Exception {
        ringInTurn(AlarmGroups.ALARM, at(7, 30), AlarmGroups.REMINDER, at(7, 30));
        // The lower group starts no new ring screen, and the REMINDER, which rang first, is the
        // one listed as missed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AlarmNotifier.getInstance(app).isPlaying());
        assertMissedGroup(AlarmGroups.REMINDER);
    }

    @Test
    public void alarmRingingPastItsAutoSilenceIsLeftToItsOwnTimeout() throws Exception {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.HOUR_OF_DAY, 2);
        Calendar second = (Calendar) first.clone();
        // The second alarm is 15 minutes after the first, beyond the default 10-minute
        // auto-silence, and the test expects the later alarm to take the ring screen with nothing
        // recorded as missed.
        second.add(Calendar.MINUTE, 15);
        long later = ringInTurn(AlarmGroups.ALARM, at(first.get(Calendar.HOUR_OF_DAY), first.get(Calendar.MINUTE)),
                AlarmGroups.REMINDER, at(second.get(Calendar.HOUR_OF_DAY), second.get(Calendar.MINUTE)));
        assertEquals(later, ringScreen().getIntent().getLongExtra("id", -1));
        assertEquals(0, MissedAlarmStore.getInstance().getCount());
    }

    /** Fires first's alarm, then second's; returns second's entry id. */
    private long ringInTurn(AlarmGroups first, Calendar firstTime, AlarmGroups second, Calendar secondTime) throws Exception {
        save(first, firstTime, RepeatSet.EVERY_DAY);
        save(second, secondTime, RepeatSet.EVERY_DAY);
        ScheduledAlarm secondFiring = null;
        // Each registration's intent data holds its entry id, read with idFromUri; the entry's
        // group decides whether it fires now or is held back for the second firing.
        for (ScheduledAlarm firing : firings()) {
            AlarmEntry entry = AlarmDataStore.getAlarmEntry(app.getContentResolver(),
                    TimeUtils.idFromUri(shadowOf(firing.operation).getSavedIntent().getData()));
            if (entry.alarmType == first) {
                fire(firing);
                ringScreen();
            } else {
                secondFiring = firing;
            }
        }
        fire(secondFiring);
        // Idling 600 ms covers the 500 ms delay before the ringtone starts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return TimeUtils.idFromUri(shadowOf(secondFiring.operation).getSavedIntent().getData());
    }

    private void assertMissedGroup(AlarmGroups group) {
        List<MissedAlarmStore.MissedEntry> missed = MissedAlarmStore.getInstance().getEntries();
        assertEquals(1, missed.size());
        assertEquals(group.getId(), missed.get(0).group);
    }

    /** Snoozed for minutes from the minute of the press, made at or after pressed. */
    private void assertSnoozed(long entryId, long pressed, int minutes) {
        assertFalse(AlarmNotifier.getInstance(app).isPlaying());
        // The snooze notification's id is the hash of the Long entry id; for small ids such as 7
        // this is the id itself.
        assertNotNull(shadowOf(notifications).getNotification(Long.valueOf(entryId).hashCode()));
        List<ScheduledAlarm> firings = firings();
        assertEquals(1, firings.size());
        assertEquals(1, state(firings.get(0)));
        // The snooze base is the trigger minus the snooze length, and it must lie between the
        // press floored to a whole minute and the current time; a press at 08:01:42 with a
        // 5-minute snooze passes with a trigger at 08:06:00, since the base 08:01:00 is within
        // range.
        long minute = firings.get(0).getTriggerAtMs() - minutes * 60000L;
        assertTrue(minute >= pressed / 60000 * 60000 && minute <= System.currentTimeMillis());
    }

    /** Today at hour:minute. */
    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Saves an alarm as the editor does; returns the time of its next firing. */
    private Calendar save(AlarmGroups group, Calendar time, int repeat) {
        Alarm alarm = AlarmQuery.buildAlarm(app, group, time);
        alarm.events.get(0).trigger.setRepeatSet(new RepeatSet(repeat));
        AlarmRepository.getInstance().addAlarm(alarm, app);
        TestApp.flush();
        Calendar next = (Calendar) time.clone();
        // A time equal to or earlier than now moves exactly one day ahead; this matches the next
        // firing only for alarms that repeat every day or fire once.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next;
    }

    /** The registrations of alarm state changes (the keep-alive heartbeat left out). */
    private List<ScheduledAlarm> firings() {
        List<ScheduledAlarm> firings = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            // Only registrations whose saved intent has the state-change action are kept, so other
            // scheduled intents do not shift the indexes the tests use.
            if ("com.alarmclock.sleeptrack.free.change_state".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                firings.add(alarm);
            }
        }
        return firings;
    }

    private ScheduledAlarm firingAt(long time) {
        for (ScheduledAlarm firing : firings()) {
            if (firing.getTriggerAtMs() == time) {
                return firing;
            }
        }
        // Failing with the requested time shows which firing was expected when no registration
        // matches exactly.
        throw new AssertionError("nothing registered at " + time);
    }

    private static int state(ScheduledAlarm alarm) {
        // Returns -1 when the registration's intent has no state extra.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("intent.extra.alarm.state", -1);
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        alarmManager.fireAlarm(alarm);
        TestApp.runAlarmServices();
    }

    /** Opens the ring screen the service started; the ringtone starts 500 ms later. */
    private ActivityController<ReminderActivity> ringScreen() {
        // The service is expected to have started ReminderActivity; anything else fails here
        // before the screen is built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReminderActivity> screen = Robolectric.buildActivity(ReminderActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return screen;
    }

    @Test
    public void ringScreenShowsTheTimeInItsHourView() throws Exception {
        save(AlarmGroups.ALARM, at(7, 30), RepeatSet.EVERY_DAY);
        fire(firings().get(0));
        ReminderActivity screen = ringScreen().get();
        TextView hour = (TextView) screen.findViewById(R.id.time_hour);
        TextView ampm = (TextView) screen.findViewById(R.id.tv_time_mode);
        // In the default 12-hour format, the hour has no leading zero and runs from 1 to 12,
        // followed by an AM or PM label.
        assertTrue(hour.getText().toString().matches("([1-9]|1[0-2]):[0-5]\\d"));
        assertTrue(ampm.getText().toString().matches("AM|PM"));

        // In 24-hour mode the next minute tick shows the hour 00..23 and no AM/PM.
        AlarmServiceManager.getInstance(app).setHourFormat(true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hour.getText().toString().matches("([01]\\d|2[0-3]):[0-5]\\d"));
        assertEquals("", ampm.getText().toString());
    }
}
