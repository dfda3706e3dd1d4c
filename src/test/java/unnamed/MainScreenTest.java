/*
 * Drives MainActivity, started from the launcher intent under Robolectric, and checks the main
 * screen's behaviour. That covers page switching by tabs, swipes, the index_target_tab extra and
 * notification shortcuts, as well as the overflow menu, the preset grid, the order in which back
 * closes things, the ongoing notification's next-alarm text, theme application, and input-method
 * cleanup on destroy. Before each test, setUp resets the static singletons and reloads the alarms.
 * After taps and new intents, MainScreen.settle runs the background tasks and the main looper so
 * the screen's state can be checked. The ViewPager's current item stands for the page on show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.service.MainService;
import com.elmevik.alarmclock.framework.views.main.ClockView;
import com.elmevik.alarmclock.framework.views.main.RootView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ScreenSaveActivity;
import com.elmevik.alarmclock.module.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen's jobs, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        // Must run before each test, because singletons that keep a Context or cached alarms
        // otherwise carry over from the previous test's Application.
        MainScreen.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.home_pager);
    }

    @Test
    public void closingTheScreenClearsTheInputViewsOfItsOwnContext() {
        ActivityController<MainActivity> controller = MainScreen.launch(null);
        InputMethodManager imm = (InputMethodManager) controller.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        View other = new View(app);
        // Plants two views in the InputMethodManager by reflection: one made with the application
        // context and the activity's root view. After destroy, only the root view should be
        // cleared, and the view from the other context is kept.
        ReflectionHelpers.setField(imm, "mServedView", other);
        ReflectionHelpers.setField(imm, "mNextServedView", controller.get().findViewById(R.id.main_rootview));
        controller.pause().stop().destroy();
        assertEquals(other, ReflectionHelpers.getField(imm, "mServedView"));
        assertNull(ReflectionHelpers.getField(imm, "mNextServedView"));
    }

    @Test
    public void launcherStartsTheAppOnTheClockPage() {
        MainActivity activity = MainScreen.launch(null).get();
        assertTrue(app instanceof MainApp);
        // Starting the app queues a MainService start, and the first queued service start is
        // checked for that class.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0, pager(activity).getCurrentItem());
        // The loading view is gone once launch and settle have finished.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockPageDrawsTheClockAndShowsTimeAndDate() {
        MainActivity activity = MainScreen.launch(null).get();
        ClockView clock = (ClockView) activity.findViewById(R.id.home_clock);
        // NATIVE graphics mode makes drawing into the bitmap produce real pixels, so a centre
        // pixel with alpha above 0 means the clock painted something there.
        Bitmap bitmap = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        int centre = bitmap.getPixel(clock.getWidth() / 2, clock.getHeight() / 2);
        assertTrue(Color.alpha(centre) > 0);

        TextView time = (TextView) ((FrameLayout) activity.findViewById(R.id.home_digital_time)).getChildAt(0);
        // The digital time is two digits each for hours, minutes and seconds, e.g. "06:45:09".
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The expected date is built with the same flags the check relies on: weekday and date
        // with no year.
        String date = DateUtils.formatDateTime(app, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR);
        assertEquals(date, ((TextView) activity.findViewById(R.id.home_date)).getText().toString());
    }

    @Test
    public void tabsAndSwipesSwitchPages() {
        MainActivity activity = MainScreen.launch(null).get();
        ViewPager pager = pager(activity);
        ((android.view.ViewGroup) activity.findViewById(R.id.home_tabs)).getChildAt(2).performClick();
        // The third tab (child index 2) must select page 2 once the click's work has run.
        MainScreen.settle();
        assertEquals(2, pager.getCurrentItem());

        // Robolectric draws no frames, so the pager's scroll is finished by hand.
        pager.computeScroll();
        pager.computeScroll();
        // Seven steps, each dragging 10% of the pager width to the left, make a 70% drag. That is
        // enough to move forward one page, from 2 to 3. The 16 ms idles between steps space the
        // drag over time.
        pager.beginFakeDrag();
        for (int i = 0; i < 7; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.fakeDragBy(-pager.getWidth() * 0.1f);
        }
        pager.endFakeDrag();
        MainScreen.settle();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void menuOpensBedsideClockSettingsAndFeedback() {
        MainActivity activity = MainScreen.launch(null).get();
        View menu = activity.findViewById(R.id.menu_layout);
        // The order matters: started.get(0), (1) and (2) below are matched to these items in turn.
        int[] items = {R.id.menu_item_bedside, R.id.menu_item_setting, R.id.menu_item_feedback};
        List<Intent> started = new ArrayList<>();
        for (int item : items) {
            // Each pass makes several quick taps, and ClickThrottle would drop them without this
            // reset.
            MainScreen.unthrottle();
            activity.findViewById(R.id.home_more).performClick();
            assertTrue(menu.isShown());
            menu.findViewById(item).performClick();
            MainScreen.settle();
            assertFalse(menu.isShown());
            // Records the activity start queued by the menu item tapped in this pass.
            started.add(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(ScreenSaveActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started.get(1).getComponent().getClassName());
        // Feedback is checked by its intent action only, not by a target class.
        assertEquals(Intent.ACTION_SENDTO, started.get(2).getAction());
    }

    /** Opens the preset grid with the add button. */
    private static RecyclerView openPresets(MainActivity activity) {
        // The add button's inner btn_add opens the preset panel, which must be shown before its
        // grid is returned.
        activity.findViewById(R.id.home_add_button).findViewById(R.id.btn_add).performClick();
        MainScreen.settle();
        View panel = activity.findViewById(R.id.scene_view);
        assertTrue(panel.isShown());
        return (RecyclerView) panel.findViewById(R.id.scene_view_list);
    }

    /**
     * Reads only the item views the RecyclerView has laid out as children, not every item in its
     * adapter.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.pre_setting_item_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void pickingAPresetOpensTheEditor() {
        MainActivity activity = MainScreen.launch(null).get();
        RecyclerView grid = openPresets(activity);
        // "Wake up" is the first preset, and tapping it must hide the panel and open the editor.
        assertEquals("Wake up", titles(grid).get(0));
        grid.getChildAt(0).performClick();
        MainScreen.settle();
        assertFalse(activity.findViewById(R.id.scene_view).isShown());
        assertTrue(((RootView) activity.findViewById(R.id.main_rootview)).getVisibleOfEditView());
    }

    @Test
    public void presetsAreOfferedOnlyWhileNoAlarmHoldsThem() {
        MainActivity activity = MainScreen.launch(null).get();
        List<String> offered = titles(openPresets(activity));
        // The health reminders stored on the first start hold theirs; schedules need the calendar.
        assertFalse(offered.contains("Drink water"));
        assertFalse(offered.contains("Time to move"));
        assertFalse(offered.contains("Schedule"));
        assertTrue(offered.contains("Exercise"));

        // Adding a WEEKENDS alarm takes "Exercise" out of the grid. The grid is looked up again
        // without reopening the panel, so it refreshes in place.
        AlarmRepository.getInstance().addAlarm(AlarmQuery.buildAlarm(app, AlarmGroups.WEEKENDS), app);
        MainScreen.settle();
        assertFalse(titles((RecyclerView) activity.findViewById(R.id.scene_view_list)).contains("Exercise"));
    }

    @Test
    public void backClosesPanelThenEditorThenLeaves() {
        ActivityController<MainActivity> controller = MainScreen.launch(null);
        MainActivity activity = controller.get();
        RootView root = (RootView) activity.findViewById(R.id.main_rootview);
        // The menu is opened first, so the first back press must close it rather than leave.
        activity.findViewById(R.id.home_more).performClick();
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.menu_layout).isShown());
        openPresets(activity);
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.scene_view).isShown());

        // An index_target_tab of 2 opens the alarm editor instead of switching page, as the next
        // assertion shows.
        controller.newIntent(MainScreen.launcher(2));
        MainScreen.settle();
        assertTrue(root.getVisibleOfEditView());
        activity.onBackPressed();
        MainScreen.settle();
        assertFalse(root.getVisibleOfEditView());
        // Closing the editor uses up that back press. Only the next press, with nothing open,
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Every index_target_tab value and the page it opens (-1 keeps the page). */
    @Test
    public void tabExtraSelectsThePage() {
        // A fresh launch with extra 4 opens page 1.
        ActivityController<MainActivity> controller = MainScreen.launch(4);
        assertEquals(1, pager(controller.get()).getCurrentItem());
        // Each pair is {extra, expected page}, applied in order through newIntent. An expected
        // page equal to the one before it, as with {1, 3} after {6, 3} or {-1, 2} after {8, 2},
        // can mean the extra left the page where it was.
        int[][] cases = {{3, 2}, {6, 3}, {1, 3}, {5, 2}, {8, 2}, {-1, 2}, {4, 1}};
        for (int[] c : cases) {
            controller.newIntent(MainScreen.launcher(c[0]));
            MainScreen.settle();
            assertEquals("tab " + c[0], c[1], pager(controller.get()).getCurrentItem());
        }
        // A fresh launch with extra 1 starts on page 0, although the same extra sent through
        // newIntent left page 3 showing.
        assertEquals(0, pager(MainScreen.launch(1).get()).getCurrentItem());
    }

    /**
     * Inflates the RemoteViews of the service's last foreground notification into a FrameLayout
     * parent, so its shortcut views can be found by id and clicked.
     */
    private static View notificationView(MainService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        return notification.contentView.apply(service, new FrameLayout(service));
    }

    @Test
    public void notificationShortcutOpensItsPage() {
        ActivityController<MainActivity> controller = MainScreen.launch(null);
        // The service is built and started directly so that it posts its foreground notification.
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        // Each pair is {shortcut view id, page}: calendar opens page 1, stopwatch page 2, timer
        // page 3.
        int[][] shortcuts = {{R.id.calendar, 1}, {R.id.stopwatch, 2}, {R.id.timer, 3}};
        for (int[] shortcut : shortcuts) {
            notificationView(service).findViewById(shortcut[0]).performClick();
            // The activity intent started by the shortcut is handed to the running activity as a
            // new intent, standing in for the system's delivery.
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            MainScreen.settle();
            assertEquals(shortcut[1], pager(controller.get()).getCurrentItem());
        }
    }

    @Test
    public void ongoingNotificationShowsTheNextAlarm() {
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        // With no alarm to show, the detail line holds the no_alarm_set string.
        assertEquals(app.getString(R.string.no_alarm_set),
                ((TextView) notificationView(service).findViewById(R.id.notification_detail)).getText().toString());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        Calendar sooner = Calendar.getInstance();
        sooner.add(Calendar.HOUR_OF_DAY, 1);
        String[] labels = {"Later", "Sooner"};
        Calendar[] times = {later, sooner};
        // "Later" (three hours ahead) is added first and shown as the only alarm. "Sooner" (one
        // hour ahead) is added next and must replace it, because it fires first.
        for (int i = 0; i < 2; i++) {
            Alarm alarm = AlarmQuery.buildAlarm(app, AlarmGroups.ALARM, times[i]);
            alarm.getFirstQuery().setLabel(labels[i]);
            AlarmRepository.getInstance().addAlarm(alarm, app);
            MainScreen.settle();
            View view = notificationView(service);
            assertEquals(labels[i], ((TextView) view.findViewById(R.id.notification_name)).getText().toString());
            // The detail line must contain the alarm's time, formatted the way TimeUtils formats
            // it for the app.
            assertTrue(((TextView) view.findViewById(R.id.notification_detail)).getText().toString()
                    .contains(TimeUtils.formatTime(app, times[i])));
        }
    }

    @Test
    public void themeAppliedByPackageNameRedrawsTheScreen() {
        ActivityController<MainActivity> controller = MainScreen.launch(null);
        TextView label = (TextView) controller.get().findViewById(R.id.menu_txt_setting);
        // The label is set to red so that redrawing with the configured theme colour shows up in
        // the check below.
        label.setTextColor(Color.RED);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("pkgname_apply_theme", app.getPackageName()));
        // One second of the main looper is enough here. No background flush is run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ThemeManager.getInstance().getConfiguredItem().getConfig().menu.textColor, label.getCurrentTextColor());
    }
}
