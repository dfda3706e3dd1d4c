/*
 * Runs the settings activity under Robolectric and checks that each switch, list pick, time wheel
 * and seek bar lands where the rest of the app reads it: AlarmServiceManager, TimeUtils,
 * AudioManager or a started MainService. Clicks and list picks go through helpers that idle the
 * main looper by 300 ms after each tap, and dialogs are reached through ShadowDialog's latest
 * dialog. The calendar tests follow the permission request to its result and the loading overlay.
 * The last test counts the repository's listener list to see the activity register and unregister.
 */
package com.elmevik.alarmclock.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.PermissionHelper;
import unnamed.TestApp;
import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private AlarmServiceManager settings;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AlarmServiceManager.getInstance(app);
    }

    /** Opened the way the menu opens it. */
    private SettingsActivity open() {
        // windowFocusChanged(true) follows setup, so work the activity does on gaining focus also
        // runs, as on a real launch.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The 300 ms idle lets work a click posts with a short delay run before the next step;
        // pick does the same.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Picks a row of the list dialog the last click opened. */
    private static void pick(int row) {
        // TestApp.find locates the RadioView inside the latest dialog's decor view by class; the
        // row index is its position among the RadioView's children.
        ViewGroup list = (ViewGroup) TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.elmevik.alarmclock.framework.views.widget.RadioView.class, null);
        list.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Real wheels (native graphics), which check their labels against their range. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchesAndPicksTakeEffectWhereTheAppReadsThem() {
        // Starts from 12-hour, so the first click shows that the switch turns 24-hour on.
        settings.setHourFormat(false);
        SettingsActivity activity = open();
        click(activity, R.id.sb_hour_format);
        assertTrue(TimeUtils.is24HourFormat(app));
        click(activity, R.id.sb_ringtone);
        assertTrue(settings.isSilent());
        click(activity, R.id.sb_vibration);
        assertFalse(settings.isVibrate());
        // Cleared so that getNextStartedService returns the service started by the notification
        // switch and not one left from launch.
        shadowOf(app).clearStartedServices();
        click(activity, R.id.sb_notification);
        assertEquals(1, settings.getNotificationMode());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(activity, R.id.sb_reminder);
        assertFalse(settings.isReminderOn());
        click(activity, R.id.sb_bedside_auto);
        assertTrue(settings.isAutoScreenSaver());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bedside_start).getVisibility());

        click(activity, R.id.layout_start_week);
        // Row 2 is Monday, and the label shown is weekLabelIds at the same index.
        pick(2);
        assertEquals(Calendar.MONDAY, settings.getFirstDayOfWeek());
        assertEquals(app.getString(AlarmServiceManager.weekLabelIds[2]),
                ((TextView) activity.findViewById(R.id.tv_start_week_content)).getText().toString());
        click(activity, R.id.layout_bedside_duration);
        // Row 1 of the bedside duration list stores 10; row 4 of the charge duration list below
        // stores -1.
        pick(1);
        assertEquals(10, settings.getBedsideDuration());
        click(activity, R.id.layout_bedside_charge_duration);
        pick(4);
        assertEquals(-1, settings.getChargeDuration());

        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // Progress 4 on the volume bar sets the alarm stream to volume 2.
        volume.setProgress(4);
        assertEquals(2, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));

        // The bedside "From" dialog in 12-hour time: 10:30 PM is stored as 22:30.
        click(activity, R.id.sb_hour_format);
        // The hour format switch is clicked back to 12-hour, so the From dialog shows an AM/PM
        // wheel.
        click(activity, R.id.layout_bedside_start);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // NumberPicker.setValue does not call its value listener, so the listener stored by the
        // shadow is called by hand with the new value; AM/PM 1, hour 10 and minute 30 give 22 * 60
        // + 30 = 1350.
        for (int[] wheel : new int[][]{{R.id.edit_am_pm_selector, 1}, {R.id.picker_hour, 10}, {R.id.picker_minute, 30}}) {
            NumberPicker picker = dialog.findViewById(wheel[0]);
            picker.setValue(wheel[1]);
            ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, 0, wheel[1]);
        }
        // The OK button is found by its text.
        TestApp.find(dialog, app.getString(R.string.common_ok)).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(22 * 60 + 30, settings.getBedsideStart());
    }

    @Test
    public void calendarOnAsksThePermissionAndDeniedShowsTheGuide() {
        SettingsActivity activity = open();
        click(activity, R.id.layout_calendar);
        // The request uses code 0, which the denied result below answers; while it waits, the
        // loading overlay is visible.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_loading).getVisibility());

        // With both results denied, the overlay goes, the switch and stored setting stay off, and
        // the app details screen for this package is opened as a guide.
        activity.onRequestPermissionsResult(0, PermissionHelper.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.ly_loading).getVisibility());
        assertFalse(((CompoundButton) activity.findViewById(R.id.layout_calendar)).isChecked());
        assertFalse(settings.isCalendarOn());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, guide.getAction());
        assertEquals(app.getPackageName(), guide.getData().getSchemeSpecificPart());
    }

    @Test
    public void calendarOffEndsTheLoadingAlsoAfterAVolumeDragAndStaysOff() {
        // Permissions granted and calendar on beforehand, so the click below turns the calendar
        // off.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        settings.setCalendarOn(true);
        SettingsActivity activity = open();
        TestApp.flush();
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // A volume drag is ended first, through the listener taken from the shadow seek bar; the
        // loading must still end after it.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        activity.findViewById(R.id.layout_calendar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_loading).getVisibility());
        // The 300 ms idle and flush let the off work finish; a newly opened activity must then
        // also show the switch off.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TestApp.flush();
        assertEquals(View.GONE, activity.findViewById(R.id.ly_loading).getVisibility());
        assertFalse(((CompoundButton) open().findViewById(R.id.layout_calendar)).isChecked());
        assertFalse(settings.isCalendarOn());
    }

    /** The scheduler lets go of the screen when it closes or is recreated, volume bar untouched. */
    @Test
    public void closingOrRecreatingReleasesTheScreen() {
        // The repository singleton's private listeners list is read by reflection and its size
        // counted around the activity's life.
        List<?> listeners = ReflectionHelpers.getField(AlarmRepository.getInstance(), "listeners");
        int before = listeners.size();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // After recreate the count is exactly one above the start: the first instance's entry is
        // gone and the new one's is in.
        controller.recreate();
        assertEquals(before + 1, listeners.size());
        // Finishing and then pausing brings the count back to where it started.
        controller.get().finish();
        controller.pause();
        assertEquals(before, listeners.size());
    }
}
