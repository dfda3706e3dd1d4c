/*
 * Drives the timer page of MainActivity, opened with the timer intent, and the process-wide
 * TimerManager behind it. The sequences cover setting the wheels, start, pause, the
 * notification-action broadcasts, ringing at zero and reopening the page. newProcess clears
 * TimerManager's static instance so that a page starts on a newly built manager. The start and
 * duration stored through AlarmServiceManager are what such a manager reads back. Ringing is
 * traced through the AlarmManager alarm whose intent resolves to the AlarmEntry with alarmId -10,
 * then TestApp.runAlarmServices, then the ReminderActivity that is started.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;
import com.elmevik.alarmclock.framework.views.widget.CustomNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import unnamed.AlarmDataStore;
import unnamed.AlarmEntry;
import unnamed.AlarmNotifier;
import unnamed.AlarmServiceManager;
import unnamed.IntentBuilder;
import unnamed.TestApp;
import unnamed.TimeUtils;
import unnamed.TimerManager;

@RunWith(RobolectricTestRunner.class)
public class TimerPageTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private TimerRootView page;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Runs before showPage so the page attaches to a newly built TimerManager.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        page = showPage();
    }

    /** Forgets the process-wide timer, as a new process would. */
    private static void newProcess() throws Exception {
        // Sets the private static field named instance to null, so the next getInstance call
        // builds a new manager.
        ReflectionHelpers.setStaticField(TimerManager.class, "instance", null);
    }

    /** The timer page of the main screen, opened as the timer notification opens it. */
    private TimerRootView showPage() {
        main = Robolectric.buildActivity(MainActivity.class, IntentBuilder.buildTimerIntent(app, "test")).setup();
        TestApp.flush();
        // 300 ms of idling after the flush lets the page finish what it posts while opening,
        // before the wheels are looked up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Climbs from the hour wheel to the TimerRootView that contains it.
        View view = main.get().findViewById(R.id.picker_hour);
        while (!(view instanceof TimerRootView)) {
            view = (View) view.getParent();
        }
        return (TimerRootView) view;
    }

    private void leave() {
        // Takes the activity through pause, stop and destroy, then runs what those steps posted.
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the wheels directly. NumberPicker.setValue calls no change listener, so the page takes
     * these values only when start is clicked.
     */
    private void set(int h, int m, int s) {
        ((CustomNumberPicker) page.findViewById(R.id.picker_hour)).setValue(h);
        ((CustomNumberPicker) page.findViewById(R.id.picker_minute)).setValue(m);
        ((CustomNumberPicker) page.findViewById(R.id.picker_second)).setValue(s);
    }

    private String shown() {
        // Joins the minute and second fields with a colon; for example, 5 s set and 2 s run gives
        // "00:03".
        return ((TextView) page.findViewById(R.id.tv_minute_count)).getText() + ":"
                + ((TextView) page.findViewById(R.id.tv_second_count)).getText();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Counts the registered receivers that listen for the pause action: one while the page is
     * attached, none after leave.
     */
    private int timerReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("cm_action_timer_pause")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void setStartPauseResumeAndRingAtZero() throws Exception {
        set(0, 0, 5);
        click(R.id.btn_start);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // 5 s set, 2 s run: 5 - 2 = 3 seconds left.
        assertEquals("00:03", shown());

        click(R.id.btn_start);
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        // Paused, 10 s change nothing, and the notification's first action now offers start.
        assertEquals("00:03", shown());
        Notification paused = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TimerManager.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.timer_action_start), paused.actions[0].title);

        click(R.id.btn_start);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // After resuming, no alarm is registered at 2.5 s, but one is at 3.5 s, once the 3 s left
        // have run out. A hint broadcast has been sent by then.
        assertNull(timerFiring());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ScheduledAlarm firing = timerFiring();
        assertNotNull(firing);
        boolean hint = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            hint |= "action_timer_hint".equals(intent.getAction());
        }
        assertTrue(hint);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_panel).getVisibility());
        // One second later the panel is visible, and canReset is false.
        assertFalse(TimerManager.getInstance().canReset());

        // Fires the registered alarm and runs the services it starts. The default ringtone is then
        // registered with a 60 s duration so the shadow player can play it.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(firing);
        TestApp.runAlarmServices();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TimeUtils.getDefaultRingtone(app, 4)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Builds the reminder screen from the activity the alarm started; 600 ms of idling lets it
        // start the ringtone.
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.group_timer), ((TextView) screen.findViewById(R.id.tv_event)).getText().toString());
        assertTrue(AlarmNotifier.getInstance(app).isPlaying());
        // Closing stops playback, finishes the screen and leaves no timer alarm registered.
        screen.findViewById(R.id.close).performClick();
        TestApp.runAlarmServices();
        assertTrue(screen.isFinishing());
        assertFalse(AlarmNotifier.getInstance(app).isPlaying());
        assertNull(timerFiring());
    }

    /** The registered firing of the timer's alarm entry (id -10), or null. */
    private ScheduledAlarm timerFiring() {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Intents without data cannot be mapped to an alarm entry, so they are skipped.
            if (intent.getData() != null) {
                AlarmEntry entry = AlarmDataStore.getAlarmEntry(app.getContentResolver(), TimeUtils.idFromUri(intent.getData()));
                // alarmId is a Long. The null check comes first because unboxing null for == would
                // throw.
                if (entry != null && entry.alarmId != null && entry.alarmId == -10L) {
                    return alarm;
                }
            }
        }
        // Returns null when no scheduled alarm belongs to the timer's entry.
        return null;
    }

    @Test
    public void allZeroShowsTheToastAndStartsNothing() {
        set(0, 0, 0);
        click(R.id.btn_start);
        assertEquals(app.getString(R.string.timer_set_time_toast), ShadowToast.getTextOfLatestToast());
        // All-zero wheels show the toast, and the timer does not start.
        assertFalse(TimerManager.getInstance().isStarted());
    }

    @Test
    public void notificationButtonsReachOnlyTheAttachedPage() {
        // The single pause receiver belongs to the attached page.
        assertEquals(1, timerReceivers());
        set(0, 1, 0);
        click(R.id.btn_start);
        app.sendBroadcast(new Intent("cm_action_timer_pause"));
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertTrue(TimerManager.getInstance().isPaused());
        // Paused right after start, the page still shows the full minute 5 s later.
        assertEquals("01:00", shown());
        app.sendBroadcast(new Intent("cm_action_timer_start"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(TimerManager.getInstance().isRunning());
        app.sendBroadcast(new Intent("cm_action_timer_stop"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(TimerManager.getInstance().isStarted());

        leave();
        // After leave the page's receiver is gone, so later broadcasts reach no page.
        assertEquals(0, timerReceivers());
    }

    @Test
    public void aPageOpenedLaterShowsTheTimeLeft() throws Exception {
        set(0, 1, 0);
        click(R.id.btn_start);
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        leave();
        page = showPage();
        // About 10 s of the minute have run, so more than 45 s remain. The reopened page shows
        // them, for example 50 s as "00:50".
        assertTrue(TimerManager.getInstance().getRemainingSeconds() > 45);
        assertEquals(String.format("00:%02d", TimerManager.getInstance().getRemainingSeconds()), shown());

        // A new process finds the timer stored 20 s after it began.
        leave();
        newProcess();
        // Stores a start 20 s in the past with a 60 s duration. The new manager computes 60 - 20 =
        // 40 s left, less whatever showPage idles, hence the range 31 to 40.
        AlarmServiceManager.getInstance(app).setStartMillis(System.currentTimeMillis() - 20000);
        AlarmServiceManager.getInstance(app).setDurationMillis(60000);
        page = showPage();
        long left = TimerManager.getInstance().getRemainingSeconds();
        assertTrue(left <= 40 && left > 30);
        assertEquals(String.format("00:%02d", left), shown());
        // The restored timer is running, not merely showing the time left.
        assertTrue(TimerManager.getInstance().isRunning());
    }

    @Test
    public void remainingTimeAcrossPauseAndResumeAndTheResetLock() {
        TimerManager timer = TimerManager.getInstance();
        // No handler is attached, so the manager is driven only through the calls below.
        timer.setHandler(null);
        assertFalse(timer.canReset());
        timer.setTime(0, 1, 0);
        assertTrue(timer.canReset());
        ShadowLooper.idleMainLooper(20000, TimeUnit.MILLISECONDS);
        // setTime starts the minute running: 60 - 20 = 40 s left.
        assertEquals(40, timer.getRemainingSeconds());
        timer.setRunning(false);
        ShadowLooper.idleMainLooper(30000, TimeUnit.MILLISECONDS);
        // Paused for 30 s, still 40 s left.
        assertEquals(40, timer.getRemainingSeconds());
        timer.setRunning(true);
        ShadowLooper.idleMainLooper(15000, TimeUnit.MILLISECONDS);
        // Resumed for 15 s: 40 - 15 = 25 s left, and the total stays 60.
        assertEquals(25, timer.getRemainingSeconds());
        assertEquals(60, timer.getTotalSeconds());
        timer.prepare();
        // prepare locks reset again.
        assertFalse(timer.canReset());
    }
}
