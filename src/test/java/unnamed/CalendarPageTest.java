/*
 * Drives MainActivity opened on the calendar page through MainScreen.launch(4), with calendar
 * permissions granted and CalendarProviderStandIn registered. Before launch, one DATE alarm
 * labelled Dentist is stored two days ahead at 10:00. Helpers locate a day's cell in the month
 * grid, tap it, press editor or dialog views, read provider tables and drag the day list.
 * MainScreen.settle runs after each action, before the view tree or provider is checked. The tests
 * cover the grid's markers, the day list, creating and editing schedules in EditFragment, the
 * month-to-week fold, the today button, the title date picker and updates that follow alarm
 * changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.DateEditorView;
import com.elmevik.alarmclock.framework.views.main.RootView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The calendar page's jobs, from MainActivity opened on it (index_target_tab 4). */
@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {
    private Application app;
    private MainActivity activity;
    /** Two days from now at 10:00, where the test puts its alarm. */
    private Calendar day;

    @Before
    public void setUp() {
        MainScreen.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        AlarmServiceManager.getInstance(app).setCalendarOn(true);
        // As the settings' switch does when it is turned on.
        AlarmRepository.getInstance().refreshAlarms(app);
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        // Stored before launch, so the page is expected to show its marker without any tap.
        addAlarm(AlarmGroups.DATE, "Dentist", day);
        activity = MainScreen.launch(4).get();
    }

    private void addAlarm(AlarmGroups group, String label, Calendar time) {
        Alarm alarm = AlarmQuery.buildAlarm(app, group, time);
        alarm.getFirstQuery().setLabel(label);
        AlarmRepository.getInstance().addAlarm(alarm, app);
        MainScreen.settle();
    }

    /** The day's text view in the month grid (the grid starts at the week of this month's 1st). */
    private TextView cell(Calendar date) {
        // Starts from the 1st of today's month and moves back by the weekday offset to the grid's
        // first cell, then counts days up to the date, giving row index / 7 and column index % 7.
        Calendar first = CalendarController.getInstance().getToday();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, -CalendarUtil.getWeekdayOffset(first));
        int index = 0;
        while (!TimeUtils.isSameDay(first, date)) {
            first.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        ViewGroup month = (ViewGroup) activity.findViewById(R.id.cv_month);
        // The month view's children are week rows and each row's children are day cells, with the
        // day number in tv_name.
        return (TextView) ((ViewGroup) month.getChildAt(index / 7)).getChildAt(index % 7).findViewById(R.id.tv_name);
    }

    private void tap(Calendar date) {
        // unthrottle runs before each click, and some tests tap the same cell twice in a row.
        MainScreen.unthrottle();
        ((View) cell(date).getParent()).performClick();
        MainScreen.settle();
    }

    private static boolean marked(TextView cell) {
        // Index 3 of getCompoundDrawables is the bottom drawable; a day counts as marked when that
        // GradientDrawable's color is not 0, fully transparent.
        Drawable marker = cell.getCompoundDrawables()[3];
        return ((GradientDrawable) marker).getColor().getDefaultColor() != 0;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_content);
    }

    private EditFragment editor() {
        // Fails unless RootView reports the edit view visible, then returns the fragment tagged
        // edit.
        assertTrue(((RootView) activity.findViewById(R.id.main_rootview)).getVisibleOfEditView());
        return (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    @Test
    public void monthMarksTodayAndTheDaysWithAlarms() {
        Calendar today = Calendar.getInstance();
        ThemeConfig.CalendarTheme theme = ThemeManager.getInstance().getConfiguredItem().getConfig().calendar;
        // Today is told apart by the theme's highlight text color, while alarm days are told apart
        // by the bottom marker.
        assertEquals(theme.highlightColor, cell(today).getCurrentTextColor());
        assertTrue(marked(cell(day)));
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DAY_OF_MONTH, -1);
        // The day before has no alarm, so its marker color must be 0.
        assertTrue(!marked(cell(other)));
    }

    @Test
    public void tappingADayShowsItsAlarms() {
        // The list starts empty, since the stored alarm is two days off.
        assertEquals(0, list().getAdapter().getItemCount());
        tap(day);
        // The selected day gets a background and today's cell has none.
        assertNotNull(cell(day).getBackground());
        assertNull(cell(Calendar.getInstance()).getBackground());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Dentist", ((TextView) list().getChildAt(0).findViewById(R.id.calendar_item_label)).getText());
    }

    /** The calendar provider's rows of the table. */
    private Cursor rows(Uri table) {
        return app.getContentResolver().query(table, null, null, null, null);
    }

    /** Taps the editor's view of the id and lets the work run. */
    private void press(int id) {
        press(editor().getView().findViewById(id));
    }

    /** Taps the view, or the row around it that takes the tap. */
    private static void press(View view) {
        // Climbs parents until a view with a click listener is found, so a label inside a
        // clickable row can be pressed.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        MainScreen.settle();
    }

    @Test
    public void tappingTheSelectedDayAgainOpensAScheduleThatIsWrittenOnlyOnSave() {
        tap(day);
        // The first tap selects the day; a second tap on the already selected day opens the editor
        // on a new schedule starting that day.
        tap(day);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(editor().backupModel.getTrigger().getStartMillis());
        assertTrue(TimeUtils.isSameDay(day, start));
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI).getCount());
        // Opening the editor wrote no event, and backing out with ly_back writes none either.
        press(R.id.ly_back);
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI).getCount());

        // The day stays selected, so a single tap reopens the editor.
        tap(day);
        ((EditText) editor().getView().findViewById(R.id.et_title)).setText("Checkup");
        // The repeat row is found by its title text, and Monthly is then picked in the dialog it
        // opens.
        press(TestApp.find(editor().getView(), activity.getString(R.string.repeate_setting_title)));
        press(TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.monthly)));
        press(R.id.layout_ok_function);
        Cursor events = rows(CalendarContract.Events.CONTENT_URI);
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals("Checkup", events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
        // Choosing Monthly is expected to give the saved event a recurrence rule, along with one
        // reminder row.
        assertNotNull(events.getString(events.getColumnIndex(CalendarContract.Events.RRULE)));
        assertEquals(1, rows(CalendarContract.Reminders.CONTENT_URI).getCount());
    }

    /** Drags the day list by dy px in 20 moves a frame apart; the fold never moves against the finger. */
    private void drag(int dy) {
        View appBar = activity.findViewById(R.id.layout_appbar);
        int[] at = new int[2];
        list().getLocationInWindow(at);
        // Every event shares down time t and has event time t + 16 ms per step.
        long t = SystemClock.uptimeMillis();
        // Step 0 is DOWN and step 21 is UP, both with the full offset applied at the end; the
        // pointer sits 20 + dy * i / 20 px below the list's top, so dy = -250 moves it 12.5 px up
        // per frame, and after each frame the app bar's top is compared with its value from before
        // the event.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int top = appBar.getTop();
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + i * 16, action, 10, at[1] + 20 + dy * Math.min(i, 20) / 20f, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            assertTrue(dy < 0 ? appBar.getTop() <= top : appBar.getTop() >= top);
        }
        MainScreen.settle();
    }

    @Test
    public void draggingTheListFoldsTheMonthIntoTheWeekRowAndBack() {
        // 250 px up folds the month away and shows the week row; 250 px down brings the month
        // back.
        drag(-250);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_week).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cv_month).getVisibility());
        drag(250);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cv_week).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_month).getVisibility());
    }

    @Test
    public void todayButtonSelectsToday() {
        tap(day);
        // After another day was tapped, the today button must move both the controller's selection
        // and the highlighted cell back to today.
        activity.findViewById(R.id.layout_today).performClick();
        MainScreen.settle();
        assertTrue(TimeUtils.isSameDay(Calendar.getInstance(), CalendarController.getInstance().getSelected()));
        assertNotNull(cell(Calendar.getInstance()).getBackground());
    }

    @Test
    public void titleDatePickerJumpsToTheDate() {
        activity.findViewById(R.id.tv_title).performClick();
        DateEditorView picker = TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateEditorView.class, null);
        // The expected key 2027 * 10000 + 315 = 20270315 packs year, month and day as digits,
        // matching the 3 and 15 given to setDate.
        picker.setDate(2027, 3, 15);
        MainScreen.settle();
        // The picker's last child is clicked, after which the controller's selection is expected
        // to hold the new date.
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        MainScreen.settle();
        Calendar selected = CalendarController.getInstance().getSelected();
        assertEquals(2027 * 10000 + 315, TimeUtils.dayKey(selected));
        assertTrue(((TextView) activity.findViewById(R.id.tv_title)).getText().toString().endsWith("2027"));
    }

    /** A schedule opened from the list: an edit is written, and delete removes it and its firing. */
    @Test
    public void tappingAScheduleOpensTheEditorThatEditsAndDeletesIt() {
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // Two hours after Dentist on the same day, so the test takes it as the list's second row,
        // index 1.
        addAlarm(AlarmGroups.SCHEDULE, "Lunch", later);
        tap(day);
        press(list().getChildAt(1));
        assertEquals("Lunch", editor().backupModel.getFirstQuery().getLabel());
        // Opening an existing schedule must not request a runtime permission, since both calendar
        // permissions are already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((EditText) editor().getView().findViewById(R.id.et_title)).setText("Brunch");
        press(R.id.layout_ok_function);
        Cursor events = rows(CalendarContract.Events.CONTENT_URI);
        events.moveToFirst();
        assertEquals("Brunch", events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Scheduled AlarmManager entries are counted before the delete, which must cancel exactly
        // one.
        int firings = alarms.getScheduledAlarms().size();
        press(list().getChildAt(1));
        press(R.id.layout_delete_function);
        // The delete is confirmed through the dialog button labelled with common_sure.
        press(TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.common_sure)));
        assertEquals(firings - 1, alarms.getScheduledAlarms().size());
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI).getCount());
        assertEquals(0, rows(CalendarContract.Reminders.CONTENT_URI).getCount());
        // Only the Dentist alarm is left in the day's list.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void gridAndListFollowAlarmChanges() {
        tap(day);
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // A second alarm on the selected day must show in the open list without a new tap.
        addAlarm(AlarmGroups.DATE, "Lunch", later);
        assertEquals(2, list().getAdapter().getItemCount());
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        addAlarm(AlarmGroups.DATE, "Trip", next);
        // An alarm on a day that had none must mark that cell without reopening the page.
        assertTrue(marked(cell(next)));
    }
}
