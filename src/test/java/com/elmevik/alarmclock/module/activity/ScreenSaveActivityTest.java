/*
 * Drives the bedside screen saver activity under Robolectric and checks what it shows and when it
 * opens and closes. Each test resets shared app state and two singletons in setUp and sends a
 * sticky 42% discharging battery state. Local time is set by replacing the JVM default time zone,
 * which tearDown puts back. The activity is started either directly through open or by a power
 * broadcast, whose started intent is read from the application shadow. The main looper is then
 * idled, by zero or by whole minutes, to run posted work and timed closes, and the flip-card digit
 * drawables are compared with Calendar.
 */
package com.elmevik.alarmclock.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.BatteryMonitor;
import unnamed.FlashlightController;
import unnamed.IntentBuilder;
import unnamed.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaveActivityTest {
    private Application app;
    private AlarmServiceManager settings;
    /**
     * The default time zone at setUp, restored in tearDown because localTime replaces the JVM-wide
     * default for every later test.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The static singleton fields of FlashlightController and BatteryMonitor are nulled by
        // reflection, so each test builds them afresh against this test's application and not one
        // left from an earlier test.
        for (String[] singleton : new String[][]{{"unnamed.FlashlightController", "instance"}, {"unnamed.BatteryMonitor", "INSTANCE"}}) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        app = RuntimeEnvironment.getApplication();
        settings = AlarmServiceManager.getInstance(app);
        zone = TimeZone.getDefault();
        // Sticky battery state of level 42 on scale 100, discharging: the first test expects it to
        // read as 42%, and the plug tests move it to charging from here.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling by zero
     * milliseconds then runs tasks already due without moving the clock, so no timed close fires
     * yet.
     */
    private ActivityController<ScreenSaveActivity> open(Intent intent) {
        ActivityController<ScreenSaveActivity> controller = Robolectric.buildActivity(ScreenSaveActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        return controller;
    }

    /** The charger is plugged in: the battery state turns to charging, then the plug event. */
    private void plugIn() {
        // The sticky state is replaced before the plug event is sent, so code handling that event
        // and reading the current battery state sees charging rather than the discharging state
        // from setUp.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
    }

    /** Local time is set to the given minute of the day by choosing the default time zone. */
    private static void localTime(int minuteOfDay) {
        // Current UTC minute of the day, 0 to 1439, from epoch milliseconds.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // Shift from UTC to the wanted minute, brought into 0 to 1439 even when the difference is
        // negative: wanting 570 (09:30) at UTC minute 600 gives (-30 % 1440 + 1440) % 1440 = 1410.
        long offset = ((minuteOfDay - utc) % 1440 + 1440) % 1440;
        // Shifts above 720 minutes become negative, so 1410 turns into -30 minutes and the raw
        // offset stays within half a day either way; local time then reads 600 - 30 = 570.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
    }

    /** The images of one flip card: tens, then ones. */
    private static int[] digits(View card) {
        // Both digits come from the card's number_up half; getCreatedFromResId gives the drawable
        // resource each ImageView was loaded from, tens from num_left and ones from num_right.
        View upper = card.findViewById(R.id.number_up);
        return new int[]{shadowOf(((ImageView) upper.findViewById(R.id.num_left)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) upper.findViewById(R.id.num_right)).getDrawable()).getCreatedFromResId()};
    }

    private static int digit(int n) {
        // Maps a digit to its number drawable; callers pass only hour and minute tens and ones, so
        // the index stays within 0 to 9.
        return new int[]{R.drawable.normal_ic_bedside_num_0, R.drawable.normal_ic_bedside_num_1, R.drawable.normal_ic_bedside_num_2,
                R.drawable.normal_ic_bedside_num_3, R.drawable.normal_ic_bedside_num_4, R.drawable.normal_ic_bedside_num_5,
                R.drawable.normal_ic_bedside_num_6, R.drawable.normal_ic_bedside_num_7, R.drawable.normal_ic_bedside_num_8,
                R.drawable.normal_ic_bedside_num_9}[n];
    }

    private static void assertShowsNow(ScreenSaveActivity activity) {
        // Hours are read from child 0 and minutes from child 2 of the bedside time view and
        // compared with Calendar in the current default zone; child 1 is not checked. At 09:30 the
        // cards should show 0, 9 and 3, 0.
        ViewGroup time = activity.findViewById(R.id.bedside_time);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        assertEquals(digit(hour / 10), digits(time.getChildAt(0))[0]);
        assertEquals(digit(hour % 10), digits(time.getChildAt(0))[1]);
        assertEquals(digit(now.get(Calendar.MINUTE) / 10), digits(time.getChildAt(2))[0]);
        assertEquals(digit(now.get(Calendar.MINUTE) % 10), digits(time.getChildAt(2))[1]);
    }

    private static String text(ScreenSaveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openedFromTheHomeClockShowsTimeBatteryAndNextAlarm() {
        // 09:30 puts a leading zero on the hour card; assertShowsNow compares with HOUR_OF_DAY, so
        // 24-hour format is switched on.
        localTime(9 * 60 + 30);
        settings.setHourFormat(true);
        ScreenSaveActivity activity = open(IntentBuilder.buildScreenSaverIntent(app, "home")).get();
        assertShowsNow(activity);
        assertEquals("42%", text(activity, R.id.tv_bedside_battery));
        assertEquals(app.getString(R.string.bedside_no_alarm), text(activity, R.id.tv_bedside_alarm));

        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // An alarm two hours ahead, 11:30 from 09:30 and still the same day, is added through the
        // repository, and TestApp.flush runs its pending work before the tick.
        AlarmRepository.getInstance().addAlarm(AlarmQuery.buildAlarm(app, AlarmGroups.ALARM, at), app);
        TestApp.flush();
        ((com.elmevik.alarmclock.framework.views.plugin.DigitalTimeView) activity.findViewById(R.id.bedside_time)).setTime(0, 0, false);
        // The cards were just forced to 00:00, so the later assertShowsNow passes only if the tick
        // broadcast redraws them; the one-second idle lets the redraw and the alarm text update
        // run.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertShowsNow(activity);
        // Only the end of the alarm text is checked, as the zero-padded HH:mm of the added alarm.
        assertTrue(text(activity, R.id.tv_bedside_alarm).endsWith(String.format("%02d:%02d",
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));
    }

    @Test
    public void chargingInTheWindowOpensItWhenAutoIsOnAndItClosesAfterTheChargeDuration() {
        // 23:00 falls inside a 22:00 to 07:00 window that crosses midnight.
        localTime(23 * 60);
        settings.setBedsideAuto(true);
        settings.setBedsideStart(22 * 60);
        settings.setBedsideEnd(7 * 60);
        // A charge duration of 10, checked below in minutes: still open after 9 minutes, finishing
        // after the 10th.
        settings.setChargeDuration(10);
        // BatteryMonitor refreshes its status while the sticky state is still discharging, before
        // plugIn switches it to charging.
        BatteryMonitor.getInstance().refreshStatus();
        plugIn();
        // getNextStartedActivity pops the intent the plug event started; with auto on it must be
        // the screen saver itself, marked with click_entrance auto.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("auto", started.getStringExtra("click_entrance"));

        // Idling by minutes advances the main looper clock, so the delayed close runs only once
        // its time is due.
        ScreenSaveActivity activity = open(started).get();
        ShadowLooper.idleMainLooper(9 * 60000, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bedsideWindowWithinADayAndAcrossMidnightAndThePromptOnceInTwoDays() {
        BatteryMonitor.getInstance().refreshStatus();
        // Rows one to three use a 13:00 to 20:00 window, where 12:00 and 21:00 fall outside and
        // 14:00 inside; rows four to six cross midnight with 22:00 to 07:00, so 01:00 and 23:00
        // are inside and 12:00 is outside.
        int[][] cases = {
                // local time, start, end, opens
                {12 * 60, 13 * 60, 20 * 60, 0},
                {21 * 60, 13 * 60, 20 * 60, 0},
                {14 * 60, 13 * 60, 20 * 60, 1},
                {60, 22 * 60, 7 * 60, 1},
                {23 * 60, 22 * 60, 7 * 60, 1},
                {12 * 60, 22 * 60, 7 * 60, 0},
        };
        for (int[] c : cases) {
            localTime(c[0]);
            settings.setBedsideStart(c[1]);
            settings.setBedsideEnd(c[2]);
            // Zeroing the saved year and day clears the record of the last prompt, so a prompt in
            // an earlier case cannot hold back this one.
            settings.setSavedYear(0);
            settings.setSavedDay(0);
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so each case sees only what
            // its own broadcast started; bedside auto is never set in this test, and the activity
            // expected is BsToastActivity.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[1] + "-" + c[2] + " at " + c[0], c[3] == 1, started != null);
            if (started != null) {
                assertEquals(BsToastActivity.class.getName(), started.getComponent().getClassName());
            }
        }

        // The once-in-two-days rule: inside 13:00 to 20:00 with the saved year cleared, the first
        // plug prompts.
        localTime(14 * 60);
        settings.setSavedYear(0);
        settings.setBedsideStart(13 * 60);
        settings.setBedsideEnd(20 * 60);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(BsToastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second plug on the same day starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Moving the saved record three days back makes the next plug prompt again.
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        settings.setSavedYear(threeDaysAgo.get(Calendar.YEAR));
        settings.setSavedDay(threeDaysAgo.get(Calendar.DAY_OF_YEAR));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(BsToastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashlightTurnsOnAndOffAndTheColourChanges() {
        ScreenSaveActivity activity = open(IntentBuilder.buildScreenSaverIntent(app, "setting")).get();
        View flashlight = activity.findViewById(R.id.btn_bedside_flashlight);
        // The first click asks for CAMERA; the grant is recorded in the application shadow and the
        // result delivered by hand, since Robolectric shows no permission dialog.
        flashlight.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(FlashlightController.getInstance(app).isTorchOn());
        assertTrue(flashlight.isSelected());

        // Click turns the torch off; the next click turns it on again, and the close broadcast
        // must then switch it off and clear the button's selected state.
        flashlight.performClick();
        assertFalse(FlashlightController.getInstance(app).isTorchOn());
        flashlight.performClick();
        app.sendBroadcast(new Intent("action_cm_notification_close_flashlight"));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertFalse(FlashlightController.getInstance(app).isTorchOn());
        assertFalse(flashlight.isSelected());

        // The tens image of the hour card; its color filter object must differ after the color
        // button is clicked.
        View card = ((ViewGroup) activity.findViewById(R.id.bedside_time)).getChildAt(0);
        ImageView tens = card.findViewById(R.id.number_up).findViewById(R.id.num_left);
        Object before = tens.getColorFilter();
        activity.findViewById(R.id.btn_bedside_color).performClick();
        assertNotEquals(before, tens.getColorFilter());
    }

    @Test
    public void closesOnBackAndAfterTheBedsideDuration() {
        // Bedside duration 5, in minutes: still open after 4, finishing after the 5th.
        settings.setBedsideDuration(5);
        ScreenSaveActivity activity = open(IntentBuilder.buildScreenSaverIntent(app, "home")).get();
        ShadowLooper.idleMainLooper(4 * 60000, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // A second instance checks that back alone finishes it, before any timer is due.
        activity = open(IntentBuilder.buildScreenSaverIntent(app, "home")).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
