package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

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
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        addAlarm("Dentist", day);
        activity = MainScreen.launch(4).get();
    }

    private void addAlarm(String label, Calendar time) {
        Alarm alarm = AlarmQuery.buildAlarm(app, AlarmGroups.DATE, time);
        alarm.getFirstQuery().setLabel(label);
        AlarmScheduler2.getInstance().addAlarm(alarm, app);
        MainScreen.settle();
    }

    /** The day's text view in the month grid (the grid starts at the week of this month's 1st). */
    private TextView cell(Calendar date) {
        Calendar first = CalendarController.getInstance().getToday();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, -CalendarUtil.getWeekdayOffset(first));
        int index = 0;
        while (!TimeUtils.isSameDay(first, date)) {
            first.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        ViewGroup month = (ViewGroup) activity.findViewById(R.id.cv_month);
        return (TextView) ((ViewGroup) month.getChildAt(index / 7)).getChildAt(index % 7).findViewById(R.id.tv_name);
    }

    private void tap(Calendar date) {
        MainScreen.unthrottle();
        ((View) cell(date).getParent()).performClick();
        MainScreen.settle();
    }

    private static boolean marked(TextView cell) {
        Drawable marker = cell.getCompoundDrawables()[3];
        return ((GradientDrawable) marker).getColor().getDefaultColor() != 0;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_content);
    }

    private EditFragment editor() {
        assertTrue(((RootView) activity.findViewById(R.id.main_rootview)).getVisibleOfEditView());
        return (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    @Test
    public void monthMarksTodayAndTheDaysWithAlarms() {
        Calendar today = Calendar.getInstance();
        ThemeConfig.CalendarTheme theme = ThemeManager.getInstance().getConfiguredItem().getConfig().calendar;
        assertEquals(theme.highlightColor, cell(today).getCurrentTextColor());
        assertTrue(marked(cell(day)));
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(!marked(cell(other)));
    }

    @Test
    public void tappingADayShowsItsAlarms() {
        assertEquals(0, list().getAdapter().getItemCount());
        tap(day);
        assertNotNull(cell(day).getBackground());
        assertNull(cell(Calendar.getInstance()).getBackground());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Dentist", ((TextView) list().getChildAt(0).findViewById(R.id.calendar_item_label)).getText());
    }

    @Test
    public void tappingTheSelectedDayAgainOpensTheEditorOnThatDate() {
        tap(day);
        tap(day);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(editor().backupModel.getTrigger().getStartMillis());
        assertTrue(TimeUtils.isSameDay(day, start));
    }

    @Test
    public void todayButtonSelectsToday() {
        tap(day);
        activity.findViewById(R.id.layout_today).performClick();
        MainScreen.settle();
        assertTrue(TimeUtils.isSameDay(Calendar.getInstance(), CalendarController.getInstance().getSelected()));
        assertNotNull(cell(Calendar.getInstance()).getBackground());
    }

    @Test
    public void titleDatePickerJumpsToTheDate() {
        activity.findViewById(R.id.tv_title).performClick();
        DateEditorView picker = TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DateEditorView.class, null);
        picker.setDate(2027, 3, 15);
        MainScreen.settle();
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        MainScreen.settle();
        Calendar selected = CalendarController.getInstance().getSelected();
        assertEquals(2027 * 10000 + 315, TimeUtils.dayKey(selected));
        assertTrue(((TextView) activity.findViewById(R.id.tv_title)).getText().toString().endsWith("2027"));
    }

    @Test
    public void tappingAnAlarmOpensTheEditorOnIt() {
        tap(day);
        list().getChildAt(0).performClick();
        MainScreen.settle();
        assertEquals("Dentist", editor().backupModel.getFirstQuery().getLabel());
    }

    @Test
    public void gridAndListFollowAlarmChanges() {
        tap(day);
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        addAlarm("Lunch", later);
        assertEquals(2, list().getAdapter().getItemCount());
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        addAlarm("Trip", next);
        assertTrue(marked(cell(next)));
    }
}
