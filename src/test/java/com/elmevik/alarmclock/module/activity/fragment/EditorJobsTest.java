/*
 * Exercises the alarm editor fragment inside MainActivity: labels, times, days, ringtones, snooze
 * counts, dates, repeats, reminders, deleting and leaving with unsaved changes. setUp resets app
 * state and the AlarmNotifier singleton and installs content providers for the calendar and for
 * media-store sounds, so the ringtone list shows a fixed set of sounds. Every action taps a view
 * through helpers that climb to the clickable row and then settle, waiting for queued AsyncTasks
 * and idling the main looper, so the view tree is current before the next assert. Results are read
 * back from AlarmRepository after a refresh, from toasts and dialogs, and from the AlarmManager
 * shadow's scheduled alarms.
 */
package com.elmevik.alarmclock.module.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.RingtoneSelectorView;
import com.elmevik.alarmclock.module.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import unnamed.Alarm;
import unnamed.AlarmGroups;
import unnamed.AlarmNotifier;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.AlarmTrigger;
import unnamed.CalendarProviderStandIn;
import unnamed.DayOfMonthRecurrence;
import unnamed.TestApp;
import unnamed.ThemeManager;
import unnamed.TimeLabels;
import unnamed.TimeOfDayTrigger;

/** The editor's jobs, run in the editor as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /** The device's sounds: alarm sounds, ringtones and music, by the media store's selection. */
    public static class Sounds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, and each row gives an id and a title in
            // that order, so the projection needs exactly two columns; MatrixCursor checks the
            // count on every row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows depend only on how the selection starts: alarm sounds give Bell (1) and Chime
            // (2), ringtones give Ring (3), and any other selection gets an empty cursor. A null
            // selection is not handled.
            if (selection.startsWith(MediaStore.Audio.AudioColumns.IS_ALARM)) {
                cursor.addRow(new Object[]{1, "Bell"});
                cursor.addRow(new Object[]{2, "Chime"});
            } else if (selection.startsWith(MediaStore.Audio.AudioColumns.IS_RINGTONE)) {
                cursor.addRow(new Object[]{3, "Ring"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: no type, no inserted row, zero rows deleted or
            // updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The activity of the latest launch, replaced on each launch; editor, screen and the tap
     * helpers act on it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        // Clearing the notifier singleton keeps playback state from one test out of the next.
        ReflectionHelpers.setStaticField(AlarmNotifier.class, "instance", null);
        // Calendar queries go to CalendarProviderStandIn and media queries to Sounds.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(Sounds.class, MediaStore.AUTHORITY);
    }

    private void launch(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Tab 0 launches without the index_target_tab extra; tests pass 2 to reach a new, empty
        // editor.
        if (tab != 0) {
            intent.putExtra("index_target_tab", tab);
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
    }

    /** Opens the editor the way the add button's presets and the calendar list do. */
    private void open(Alarm alarm, int editType) {
        launch(0);
        // Tests pass 12 for alarms not yet stored and 14 for copies of stored ones;
        // EditFragment.defaultSource is passed as the source.
        activity.showEditor(true, alarm, editType, EditFragment.defaultSource);
        settle();
    }

    private static void settle() {
        // The date row works out the month's length in an AsyncTask: wait for the tasks queued so far.
        FutureTask<Void> asyncTasksDone = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(asyncTasksDone);
        try {
            // Waits up to 10 seconds; a timeout or failure becomes an AssertionError that fails
            // the test.
            asyncTasksDone.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Three rounds of flushing and idling one second each let work that posts further work, on
        // either side, come to rest.
        for (int i = 0; i < 3; i++) {
            TestApp.flush();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private EditFragment editor() {
        return (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    private View screen() {
        return editor().getView();
    }

    /** Taps the view, or the row around it that takes the tap. */
    private static void tap(View view) {
        // Climbs to the nearest ancestor with a click listener; if none has one it stops at the
        // top view and clicks that. Each tap then settles.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private void tap(View root, int textRes) {
        // Finds the view showing the given string resource, resolved through the current activity.
        tap(TestApp.find(root, activity.getString(textRes)));
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns a wheel of the open dialog as a finger would. */
    private static void spin(int id, int value) {
        NumberPicker picker = (NumberPicker) dialog().findViewById(id);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify its listener, so the listener stored by the shadow
        // is called with the old and new value, as a real spin would.
        picker.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static Alarm stored(AlarmGroups group) {
        // Reloads alarms from storage and flushes, so the result reflects what was saved and not
        // the editor's in-memory alarm; returns the first alarm whose first query is in the group,
        // or null.
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        TestApp.flush();
        for (Alarm alarm : AlarmRepository.getInstance().getAlarmMap().values()) {
            if (alarm.getFirstQuery() != null && alarm.getFirstQuery().getGroup() == group) {
                return alarm;
            }
        }
        return null;
    }

    private static Alarm at(AlarmGroups group, int days, int hour) {
        // Today plus the given days at the given hour, minute zero; seconds and milliseconds stay
        // as now. at(ALARM, 1, 7) is tomorrow at 07:00.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return AlarmQuery.buildAlarm(RuntimeEnvironment.getApplication(), group, time);
    }

    @Test
    public void ringtoneRowEditsItsOwnEventAndOpensWithoutEvents() {
        launch(0);
        // Two events, 07:00 and 08:00 tomorrow; the row is set to edit index 1, so only the second
        // event may change.
        Alarm alarm = at(AlarmGroups.ALARM, 1, 7);
        alarm.addEvent(at(AlarmGroups.ALARM, 1, 8).events.get(0));
        RingtoneSelectorView row = new RingtoneSelectorView(activity);
        row.setEditIndex(1);
        row.init(activity, alarm, alarm.getEventList());
        tap(row.findViewById(R.id.layout_content));
        View list = activity.getSupportFragmentManager().findFragmentByTag("ringtone").getView();
        // Chime has id 2 in Sounds, so its internal media URI ends in 2; the media info with a
        // 1000 ms duration lets the preview player prepare it.
        Uri chime = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(TestApp.find(list, "Chime"));
        tap(list.findViewById(R.id.tv_duration));
        tap(TestApp.find(dialog(), "5 minutes"));
        // Choosing 5 minutes sets ringtone type 3 on the edited event only; event 0 keeps a
        // different URI.
        assertEquals(chime, alarm.events.get(1).trigger.getRingtoneUri());
        assertEquals(3, alarm.events.get(1).trigger.getRingtoneType());
        assertFalse(chime.equals(alarm.events.get(0).trigger.getRingtoneUri()));

        // A row built from the default alarm's event list; opening its list and duration dialog
        // and dismissing the dialog must leave the list showing its sounds.
        RingtoneSelectorView empty = new RingtoneSelectorView(activity);
        empty.init(activity, Alarm.defaultAlarm(), Alarm.defaultAlarm().getEventList());
        tap(empty.findViewById(R.id.layout_content));
        tap(list.findViewById(R.id.tv_duration));
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        assertTrue(TestApp.find(list, "Chime") != null);
    }

    @Test
    public void themeChangeKeepsAskingAboutUnsavedEdits() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        // launch(2) shows a new editor, and typing a title makes it a changed one.
        launch(2);
        ((EditText) screen().findViewById(R.id.et_title)).setText("Nap");
        settle();
        // The theme is applied by package name while edits are unsaved; back afterwards must still
        // bring the unsaved-changes dialog.
        ThemeManager.getInstance().applyTheme(activity, activity.getPackageName());
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(TestApp.find(dialog(), activity.getString(R.string.dialog_exist_with_not_save)) != null);
    }

    /** In 12-hour time, the phone's default; real wheels, which check their labels against their range. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAlarmGetsLabelTimeAndDaysAndIsSaved() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        // 12-hour format, so the time dialog has an AM/PM wheel.
        AlarmServiceManager.getInstance(RuntimeEnvironment.getApplication()).setHourFormat(false);
        launch(2);
        // A new alarm has no delete row.
        assertEquals(View.GONE, screen().findViewById(R.id.layout_delete_function).getVisibility());
        ((EditText) screen().findViewById(R.id.et_title)).setText("Gym");
        // Tapping Sun toggles that day; the saved days are checked below as the bit value 63.
        tap(TestApp.find(screen(), "Sun"));
        // Child 1 of the list content is the time row; AM/PM at 1 with hour 7 and minute 30 gives
        // 19:30.
        tap(((ViewGroup) screen().findViewById(R.id.layout_list_content)).getChildAt(1).findViewById(R.id.layout_content));
        spin(R.id.edit_am_pm_selector, 1);
        spin(R.id.picker_hour, 7);
        spin(R.id.picker_minute, 30);
        tap(dialog(), R.string.common_ok);

        // Saving shows save_success, stores the alarm and hides the editor.
        tap(screen().findViewById(R.id.layout_ok_function));
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        Alarm saved = stored(AlarmGroups.ALARM);
        assertEquals("Gym", saved.getFirstQuery().getLabel());
        assertEquals(19, saved.getFirstQuery().getHour());
        assertEquals(30, saved.getFirstQuery().getMinute());
        assertEquals(63, saved.getFirstQuery().getDays().getBits());
        assertEquals(View.GONE, screen().getVisibility());

        // The save registered its next firing with AlarmManager.
        TestApp.flush();
        boolean registered = false;
        // Any scheduled entry whose trigger falls at 19:30 local time counts; the date of the
        // trigger is not checked.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduled.getTriggerAtMs());
            registered |= at.get(Calendar.HOUR_OF_DAY) == 19 && at.get(Calendar.MINUTE) == 30;
        }
        assertTrue(registered);
    }

    @Test
    public void ringtonePickerPreviewsTheSoundAndSetsHowLongItRings() {
        Alarm alarm = at(AlarmGroups.ALARM, 1, 7);
        // Edit type 12 with an unsaved alarm for tomorrow at 07:00.
        open(alarm, 12);
        tap(screen(), R.string.ringtone_application_title);
        View list = activity.getSupportFragmentManager().findFragmentByTag("ringtone").getView();
        Uri chime = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Tapping Chime starts a preview through AlarmNotifier and writes the URI to event 0.
        tap(TestApp.find(list, "Chime"));
        assertTrue(AlarmNotifier.getInstance(activity).isPlaying());
        assertEquals(chime, alarm.events.get(0).trigger.getRingtoneUri());

        tap(list.findViewById(R.id.tv_duration));
        tap(TestApp.find(dialog(), "5 minutes"));
        assertEquals(3, alarm.events.get(0).trigger.getRingtoneType());
        assertEquals("5 minutes", ((TextView) list.findViewById(R.id.tv_duration)).getText().toString());

        // Every ImageButton in the ringtone list's toolbar is tapped; afterwards the preview must
        // have stopped and the editor must show Chime.
        for (int i = 0; i < ((ViewGroup) list.findViewById(R.id.toolbar)).getChildCount(); i++) {
            View child = ((ViewGroup) list.findViewById(R.id.toolbar)).getChildAt(i);
            if (child instanceof ImageButton) {
                tap(child);
            }
        }
        assertFalse(AlarmNotifier.getInstance(activity).isPlaying());
        assertTrue(TestApp.find(screen(), "Chime") != null);
    }

    @Test
    public void existingAlarmIsEditedAndDeleteAsksFirst() throws Exception {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        // A 07:00 alarm for tomorrow is stored first, and the editor is given a copy of it with
        // type 14.
        AlarmRepository.getInstance().addAlarm(at(AlarmGroups.ALARM, 1, 7), RuntimeEnvironment.getApplication());
        TestApp.flush();
        open(stored(AlarmGroups.ALARM).copy(), 14);
        ((EditText) screen().findViewById(R.id.et_title)).setText("Run");
        tap(screen().findViewById(R.id.layout_ok_function));
        assertEquals("Run", stored(AlarmGroups.ALARM).getFirstQuery().getLabel());

        // Reopened from storage, delete shows dialog_delete_tips, and common_sure removes the
        // alarm.
        open(stored(AlarmGroups.ALARM).copy(), 14);
        tap(screen().findViewById(R.id.layout_delete_function));
        assertTrue(TestApp.find(dialog(), activity.getString(R.string.dialog_delete_tips)) != null);
        tap(dialog(), R.string.common_sure);
        assertNull(stored(AlarmGroups.ALARM));
    }

    @Test
    public void leavingAsksOnlyWhenSomethingChanged() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        launch(2);
        // The latest dialog before leaving; if back on an unchanged editor opens no dialog, the
        // same object is still latest afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen().findViewById(R.id.ly_back));
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, screen().getVisibility());

        // Second launch with a title typed: back asks, and common_no leaves without storing
        // anything.
        launch(2);
        ((EditText) screen().findViewById(R.id.et_title)).setText("Nap");
        activity.onBackPressed();
        settle();
        assertTrue(TestApp.find(dialog(), activity.getString(R.string.dialog_exist_with_not_save)) != null);
        tap(dialog(), R.string.common_no);
        assertEquals(View.GONE, screen().getVisibility());
        assertNull(stored(AlarmGroups.ALARM));
    }

    @Test
    public void alarmGetsItsSnoozeCount() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        launch(2);
        tap(screen().findViewById(R.id.tv_times));
        // Snooze label index 1 shows as 5 and is saved as 5 snooze times.
        tap(TestApp.find(dialog(), TimeLabels.snoozeLabels.get(1)));
        assertEquals("5", ((TextView) screen().findViewById(R.id.tv_times)).getText().toString());

        tap(screen().findViewById(R.id.layout_ok_function));
        assertEquals(5, ((TimeOfDayTrigger) stored(AlarmGroups.ALARM).getFirstQuery()).getSnoozeTimes());
    }

    @Test
    public void pastOneOffDateIsRefused() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        // A birthday dated yesterday at 08:00.
        Alarm alarm = at(AlarmGroups.BIRTHDAY, -1, 8);
        open(alarm, 12);
        ((android.widget.CompoundButton) screen().findViewById(R.id.custom_swichbutton)).setChecked(false);
        assertEquals(0, alarm.events.get(0).query.getDays().getBits());
        assertFalse(TestApp.find(screen(), activity.getString(R.string.repeate_year)).isShown());
        tap(screen().findViewById(R.id.layout_ok_function));
        assertEquals(activity.getString(R.string.invalid_msg_addalarm_date), ShadowToast.getTextOfLatestToast());
        assertNull(stored(AlarmGroups.BIRTHDAY));
        assertEquals(View.VISIBLE, screen().getVisibility());
    }

    @Test
    public void birthdayGetsDateRepeatAndAdvanceNotice() {
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        Alarm alarm = at(AlarmGroups.BIRTHDAY, 1, 8);
        open(alarm, 12);
        // The date dialog is opened from child 2 of the list; its wheels reuse the time dialog's
        // ids, with the AM/PM wheel holding the year, the hour wheel the month and the minute
        // wheel the day.
        DayOfMonthRecurrence event = (DayOfMonthRecurrence) alarm.events.get(0).recurrence;
        ((ViewGroup) screen().findViewById(R.id.layout_list_content)).getChildAt(2).findViewById(R.id.layout_content).performClick();
        settle();
        // January 30 is set first, then month 2; the chosen year is not a leap year, so February
        // has 28 days.
        spin(R.id.edit_am_pm_selector, 2031);
        spin(R.id.picker_hour, 1);
        spin(R.id.picker_minute, 30);
        spin(R.id.picker_hour, 2);
        settle();
        // The day wheel stops at February's 28th, and that is the day passed on.
        assertEquals(28, ((NumberPicker) dialog().findViewById(R.id.picker_minute)).getValue());
        tap(dialog(), R.string.common_ok);
        assertEquals("2031-2-28", event.getYear() + "-" + event.getMonth() + "-" + event.getDay());

        // The repeat options are tapped in turn and the last, yearly, is what gets saved, together
        // with the one-day advance notice as mode 1.
        tap(screen(), R.string.repeate_day);
        assertEquals(127, event.getDays().getBits());
        tap(screen(), R.string.repeate_month);
        assertEquals(128, event.getDays().getBits());
        tap(screen(), R.string.repeate_year);
        tap(screen(), R.string.ahead_setting_title);
        tap(TestApp.find(dialog(), "1 day before"));
        tap(screen().findViewById(R.id.layout_ok_function));
        DayOfMonthRecurrence saved = (DayOfMonthRecurrence) stored(AlarmGroups.BIRTHDAY).getFirstQuery();
        assertEquals(256, saved.getDays().getBits());
        assertEquals(1, saved.getAheadReminderMode());

        // It is registered to ring a day before the date.
        TestApp.flush();
        // The birthday was built at 08:00 with minute zero, so one day before the 28th is the 27th
        // at 08:00 with seconds and milliseconds zeroed, compared to the millisecond.
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.set(2031, Calendar.FEBRUARY, 27, 8, 0, 0);
        dayBefore.set(Calendar.MILLISECOND, 0);
        boolean registered = false;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            registered |= scheduled.getTriggerAtMs() == dayBefore.getTimeInMillis();
        }
        assertTrue(registered);
    }

    @Test
    public void groupTimesAreAddedAndRemoved() {
        // An EVERYDAY group alarm built without a time; adding a time through its dialog adds one
        // event, and the delete icon on row 1 removes one.
        Alarm alarm = AlarmQuery.buildAlarm(RuntimeEnvironment.getApplication(), AlarmGroups.EVERYDAY);
        open(alarm, 12);
        int count = alarm.events.size();
        tap(screen(), R.string.edit_add_alarm);
        tap(dialog(), R.string.common_ok);
        assertEquals(count + 1, alarm.events.size());
        tap(((ViewGroup) screen().findViewById(R.id.layout_list_content)).getChildAt(1).findViewById(R.id.iv_delete));
        assertEquals(count, alarm.events.size());
    }

    @Test
    public void scheduleGetsAllDayRepeatAndNotificationsAndSavesOnLeaving() {
        // Calendar access is granted and the calendar setting switched on before the schedule
        // editor opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AlarmServiceManager.getInstance(RuntimeEnvironment.getApplication()).setCalendarOn(true);
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        Alarm alarm = at(AlarmGroups.SCHEDULE, 1, 10);
        open(alarm, 12);
        // The schedule's trigger; turning the custom switch on below sets allDay to 1, and monthly
        // in the repeat dialog gives kind 1 with unit 2.
        AlarmTrigger schedule = alarm.getTrigger();
        ((android.widget.CompoundButton) screen().findViewById(R.id.custom_swichbutton)).setChecked(true);
        assertEquals(1, schedule.getAllDay());

        tap(screen(), R.string.repeate_setting_title);
        tap(TestApp.find(dialog(), activity.getString(R.string.monthly)));
        assertEquals(1, schedule.repeat.kind);
        assertEquals(2, schedule.repeat.unit);

        // The new notification is appended, so it sits at index count, the old size; its dialog
        // entry is built from the minutes and before strings so it matches the displayed text.
        int count = alarm.events.size();
        tap(screen(), R.string.edit_add_notification);
        assertEquals(count + 1, alarm.events.size());
        tap(TestApp.find(dialog(), "10 " + activity.getString(R.string.edit_lang_mins) + " " + activity.getString(R.string.edit_lang_before)));
        assertEquals(10, ((AlarmTrigger) alarm.events.get(count).trigger).getOffset());

        // Leaving with changes asks; common_yes saves, and the stored schedule keeps all-day and
        // the monthly unit.
        tap(screen().findViewById(R.id.ly_back));
        tap(dialog(), R.string.common_yes);
        Alarm saved = stored(AlarmGroups.SCHEDULE);
        assertEquals(1, saved.getTrigger().getAllDay());
        assertEquals(2, saved.getTrigger().repeat.unit);
    }
}
