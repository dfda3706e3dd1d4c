/*
 * Builds the alarm editor's rows on a plain Robolectric activity and checks what they write back
 * into Alarm events. The rows cover repeat days, 12-hour time wheels, the date dialog, the remark
 * label, added times and notifications, date wheels, advance reminders and snooze counts. Each
 * check builds alarms with AlarmQuery.buildAlarm and calls init on a row with the alarm and its
 * event list. It then taps views found by text through TestApp.find, idles the main looper so
 * posted work and dialogs run, and reads the event fields. Rows given an edit index must change
 * only that event.
 */
package com.elmevik.alarmclock.framework.views.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.CustomNumberPicker;
import com.elmevik.alarmclock.framework.views.widget.TitlePickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.Alarm;
import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.AlarmServiceManager;
import unnamed.AlarmTrigger;
import unnamed.DayOfMonthRecurrence;
import unnamed.TestApp;
import unnamed.TimeLabels;
import unnamed.TimeOfDayTrigger;

/** The editor rules the rows rest on, run on the rows as the editor builds them. */
@RunWith(RobolectricTestRunner.class)
public class EditorRowsTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        // A fresh bare activity for every method, created after TestApp.reset. It is the context
        // for all rows and dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes today's date in the default zone and replaces only the hour and minute. Seconds and
     * milliseconds stay as they were at the call.
     */
    private Alarm alarmAt(AlarmGroups group, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return AlarmQuery.buildAlarm(activity, group, time);
    }

    /**
     * Clicks the view showing the text, then runs 300 ms of main-looper time so that work the
     * click posts with a short delay has run before the asserts.
     */
    private static void click(View root, String text) {
        TestApp.find(root, text).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void repeatRowShowsAndEditsTheEventAtItsEditIndex() {
        Alarm alarm = alarmAt(AlarmGroups.ALARM, 7, 0);
        // Borrows the first event of a SPECIAL alarm, so this alarm holds two events with separate
        // day sets.
        alarm.addEvent(alarmAt(AlarmGroups.SPECIAL, 8, 0).events.get(0));
        RepeateView row = new RepeateView(activity);
        // Set before init, so init binds to the second event from the start.
        row.setEditIndex(1);
        row.init(activity, alarm, alarm.getEventList());
        click(row, "Sat");
        // 127 has the seven low bits set, and 63 lacks only the 64 bit. The tap toggled one day on
        // event 1, while event 0 kept all its days.
        assertEquals(127, alarm.events.get(0).query.getDays().getBits());
        assertEquals(63, alarm.events.get(1).query.getDays().getBits());
    }

    @Test
    public void pickerTakesItsLayoutValueAboveTheDefaultRange() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mnpMaxValue, "59")
                .addAttribute(R.attr.mnpDefaultValue, "30")
                .build();
        // The layout gives a maximum of 59 alongside a default of 30, and the value read back must
        // be that 30.
        assertEquals(30, new CustomNumberPicker(activity, attrs).getValue());
    }

    @Test
    public void repeatSwitchRestoresTheDaysAndGroupsKeepTheirLastDay() {
        Alarm alarm = alarmAt(AlarmGroups.ALARM, 7, 0);
        RepeateView row = new RepeateView(activity);
        row.init(activity, alarm, alarm.getEventList());
        click(row, "Sat");
        // The day set left by the first tap (95) is what the switch must restore after repeat goes
        // off (0) and back on.
        assertEquals(95, alarm.events.get(0).query.getDays().getBits());
        CompoundButton repeat = (CompoundButton) row.findViewById(R.id.custom_swichbutton);
        repeat.setChecked(false);
        assertEquals(0, alarm.events.get(0).query.getDays().getBits());
        repeat.setChecked(true);
        assertEquals(95, alarm.events.get(0).query.getDays().getBits());

        Alarm weekends = alarmAt(AlarmGroups.WEEKENDS, 9, 0);
        RepeateView groupRow = new RepeateView(activity);
        groupRow.init(activity, weekends, weekends.getEventList());
        click(groupRow, "Sat");
        click(groupRow, "Sun");
        for (int i = 0; i < weekends.events.size(); i++) {
            // 64 is a single bit. After the Sat and Sun taps, every event of the group is left
            // with that one day, and the latest toast is the invalid-selection message.
            assertEquals(64, weekends.events.get(i).query.getDays().getBits());
        }
        assertEquals(activity.getString(R.string.invalid_msg_addalarm_selecttime), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the time dialog of the first event and returns its hour and AM/PM wheels. */
    private CustomNumberPicker[] openTime(Alarm alarm) {
        // Shows the edit dialog for event 0, which is then fetched as the latest dialog
        // Robolectric recorded.
        TimePickerView.createEditDialog(activity, alarm, alarm.getEventList(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Index 0 is the hour wheel and index 1 is the AM/PM wheel; the time checks below read
        // them in that order.
        return new CustomNumberPicker[]{(CustomNumberPicker) dialog.findViewById(R.id.picker_hour),
                (CustomNumberPicker) dialog.findViewById(R.id.edit_am_pm_selector)};
    }

    /** Turns a wheel as a finger would. */
    private static void spin(CustomNumberPicker picker, int value) {
        // NumberPicker.setValue calls no change listener. The listener the shadow recorded is
        // therefore called by hand with the old and new values, as a swipe would.
        int old = picker.getValue();
        picker.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void pressOk() {
        // Finds OK by its string inside the latest dialog's window, then idles 300 ms so the
        // dialog's result is applied.
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.common_ok)).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twelveHourWheelsKeepNoonAndMidnight() {
        // false selects 12-hour wheels; the last block switches to true for 24-hour wheels.
        AlarmServiceManager.getInstance(activity).setHourFormat(false);
        Alarm noon = alarmAt(AlarmGroups.ALARM, 12, 30);
        CustomNumberPicker[] wheels = openTime(noon);
        // In 12-hour mode, 12:30 shows hour wheel 0 with AM/PM 1, so wheel value 0 stands for
        // twelve.
        assertEquals(0, wheels[0].getValue());
        assertEquals(1, wheels[1].getValue());
        pressOk();
        // OK with untouched wheels must write 12 back, so hour 0 with PM is read as noon and not
        // as hour 0.
        assertEquals(12, noon.events.get(0).alarm.getHour());

        Alarm midnight = alarmAt(AlarmGroups.ALARM, 0, 15);
        wheels = openTime(midnight);
        assertEquals(0, wheels[0].getValue());
        // 0:15 shows hour 0 with AM/PM 0, and OK keeps hour 0 and minute 15.
        assertEquals(0, wheels[1].getValue());
        pressOk();
        assertEquals(0, midnight.events.get(0).alarm.getHour());
        assertEquals(15, midnight.events.get(0).alarm.getMinute());

        wheels = openTime(midnight);
        // Switching to PM first and then to hour 3 gives 3 + 12 = 15, with minute 15 kept.
        spin(wheels[1], 1);
        spin(wheels[0], 3);
        pressOk();
        assertEquals(15, midnight.events.get(0).alarm.getHour());

        AlarmServiceManager.getInstance(activity).setHourFormat(true);
        wheels = openTime(noon);
        // In 24-hour mode the same noon alarm shows the hour wheel at 12.
        assertEquals(12, wheels[0].getValue());
    }

    @Test
    public void calendarDatePickerReturnsTheDateItWasGiven() {
        final List<Integer> date = new ArrayList<Integer>();
        // The listener must receive the same year, month and day that were passed in. Any month
        // shift inside the dialog must therefore be undone before onDateSet.
        TitlePickerView.showDatePickerDialog(activity, 2030, 5, 17, new TitlePickerView.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                date.add(year);
                date.add(month);
                date.add(day);
            }
        });
        pressOk();
        assertEquals("[2030, 5, 17]", date.toString());
    }

    @Test
    public void labelIsWrittenAndTheClearIconFollowsTheText() {
        Alarm alarm = alarmAt(AlarmGroups.ALARM, 7, 0);
        RemarkEditorView row = new RemarkEditorView(activity);
        row.init(activity, alarm, alarm.getEventList());
        // Set as the content view before typing. The 500 ms idles below let whatever the row posts
        // after a change run before the label and icon are read.
        activity.setContentView(row);
        View clear = row.findViewById(R.id.iv_event);

        ((EditText) row.findViewById(R.id.et_title)).setText("Gym");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Gym", alarm.events.get(0).query.getLabel());
        // The clear icon shows while there is text. It becomes GONE once its click empties both
        // the field and the label.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("", alarm.events.get(0).query.getLabel());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void addedTimesWrapPastMidnightAndNotificationsStartOnTheHour() {
        Alarm everyday = AlarmQuery.buildAlarm(activity, AlarmGroups.EVERYDAY);
        // Moves the last event to hour 23, so the next added time has to pass midnight.
        everyday.events.get(everyday.events.size() - 1).query.setHour(23);
        HealthyEditorView times = new HealthyEditorView(activity);
        times.init(activity, everyday, everyday.getEventList());
        int before = everyday.events.size();
        click(times, activity.getString(R.string.edit_add_alarm));
        // Adding appends exactly one event. After a last hour of 23, its hour is 0, not 24.
        assertEquals(before + 1, everyday.events.size());
        assertEquals(0, everyday.events.get(everyday.events.size() - 1).query.getHour());
        // Cancelling the dialog opened for the new time removes that event again. Idling 0 ms runs
        // the posted cancel work.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(before, everyday.events.size());

        Alarm schedule = AlarmQuery.buildAlarm(activity, AlarmGroups.SCHEDULE);
        HealthyEditorView notes = new HealthyEditorView(activity);
        notes.init(activity, schedule, schedule.getEventList());
        click(notes, activity.getString(R.string.edit_add_notification));
        // A new notification starts at minute 0, and its dialog stays open.
        assertEquals(0, schedule.events.get(schedule.events.size() - 1).query.getMinute());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the row of the latest dialog's list that shows text. */
    private static void pick(String text) {
        ((View) TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).getParent()).performClick();
        // The click in pick goes to the text's parent, the list row. The 300 ms idle lets the
        // dialog apply the choice.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rowsShowAndEditTheEventAtTheirIndex() {
        List<AlarmEvent> dates = new ArrayList<AlarmEvent>();
        Calendar day = Calendar.getInstance();
        day.set(2030, Calendar.MARCH, 10);
        // Each BIRTHDAY alarm contributes its first event, so dates holds two events on different
        // days.
        dates.add(AlarmQuery.buildAlarm(activity, AlarmGroups.BIRTHDAY, day).events.get(0));
        day.set(2031, Calendar.JULY, 20);
        dates.add(AlarmQuery.buildAlarm(activity, AlarmGroups.BIRTHDAY, day).events.get(0));
        DateEditorView wheels = new DateEditorView(activity);
        wheels.setEditIndex(1);
        // Edit index 1 points init at the second date.
        wheels.init(activity, new Alarm(dates), dates);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The wheel with id picker_minute shows 20, the day of the second event.
        assertEquals(20, ((NumberPicker) wheels.findViewById(R.id.picker_minute)).getValue());
        DayOfMonthRecurrence second = (DayOfMonthRecurrence) dates.get(1).recurrence;
        // Calendar.JULY is 6, but the recurrence reports 7, so DayOfMonthRecurrence keeps
        // one-based months.
        assertEquals("2031-7-20", second.getYear() + "-" + second.getMonth() + "-" + second.getDay());

        AdvanceEditorView advance = new AdvanceEditorView(activity);
        advance.setEditIndex(1);
        advance.init(activity, new Alarm(dates), dates);
        advance.findViewById(R.id.layout_content).performClick();
        pick("1 day before");
        assertEquals(0, ((DayOfMonthRecurrence) dates.get(0).recurrence).getAheadReminderMode());
        // Choosing "1 day before" sets mode 1 on the edited second event only; the first stays at
        // 0.
        assertEquals(1, second.getAheadReminderMode());

        List<AlarmEvent> alarms = new ArrayList<AlarmEvent>();
        alarms.add(alarmAt(AlarmGroups.ALARM, 7, 0).events.get(0));
        alarms.add(alarmAt(AlarmGroups.ALARM, 8, 0).events.get(0));
        ReminderEditorView snooze = new ReminderEditorView(activity);
        // setVisible and setEditIndex both come before init, so init builds the row for the second
        // alarm.
        snooze.setVisible(true);
        snooze.setEditIndex(1);
        snooze.init(activity, new Alarm(alarms), alarms);
        snooze.findViewById(R.id.layout_root).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        pick(TimeLabels.snoozeLabels.get(1));
        assertEquals(3, ((TimeOfDayTrigger) alarms.get(0).trigger).getSnoozeTimes());
        // Snooze label 1 gives 5 snoozes, both on the second event and in the row's text. The
        // untouched first event still has 3.
        assertEquals(5, ((TimeOfDayTrigger) alarms.get(1).trigger).getSnoozeTimes());
        assertEquals("5", ((TextView) snooze.findViewById(R.id.tv_times)).getText().toString());
    }

    @Test
    public void labelClearedAtOnceStaysClearedAndRowsWithoutEventsTakeEdits() {
        Alarm alarm = alarmAt(AlarmGroups.ALARM, 7, 0);
        alarm.events.get(0).query.setLabel("Gym");
        RemarkEditorView row = new RemarkEditorView(activity);
        row.init(activity, alarm, alarm.getEventList());
        EditText title = (EditText) row.findViewById(R.id.et_title);
        title.setText("");
        // An emptied field is written to the label at once, with no looper idling in between.
        assertEquals("", title.getText().toString());
        assertEquals("", alarm.events.get(0).query.getLabel());

        RemarkEditorView none = new RemarkEditorView(activity);
        none.init(activity, Alarm.defaultAlarm(), new ArrayList<AlarmEvent>());
        // A row built on an empty event list must take a tap on its icon without throwing.
        none.getIcon().performClick();

        AlarmTrigger walk = new AlarmTrigger();
        walk.setGroupId(AlarmGroups.EVERYDAY.getId());
        RemarkEditorView shared = new RemarkEditorView(activity);
        // With a null event list the row writes straight into walk, so typing "Walk" sets walk's
        // label at once.
        shared.init(activity, new Alarm(walk), null);
        ((EditText) shared.findViewById(R.id.et_title)).setText("Walk");
        assertEquals("Walk", walk.getLabel());
    }

    @Test
    public void cancelledNotificationWithARepeatedOffsetTakesOnlyItself() {
        Alarm schedule = AlarmQuery.buildAlarm(activity, AlarmGroups.SCHEDULE);
        HealthyEditorView notes = new HealthyEditorView(activity);
        notes.init(activity, schedule, schedule.getEventList());
        click(notes, activity.getString(R.string.edit_add_notification));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(1, schedule.events.size());
        // The identity check (==) shows that the surviving event is the original one, whose query
        // is the alarm's trigger. Cancelling removed only the added notification.
        assertTrue(schedule.events.get(0).query == schedule.getTrigger());
    }
}
