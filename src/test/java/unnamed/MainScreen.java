package unnamed;

import android.content.Context;
import android.content.Intent;

import com.elmevik.alarmclock.module.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Test helper for the main screen: drops the singletons the screen keeps, starts MainActivity
 * from the launcher intent and lets the delayed work run.
 */
final class MainScreen {
    private MainScreen() {
    }

    /**
     * The application started before the test with the last test's singletons; after dropping
     * them the alarms are loaded again, as MainApp's start does.
     */
    static void reset() {
        TestApp.reset();
        for (Class<?> type : new Class<?>[]{CalendarController.class, ThemeManager.class,
                DrawableProvider.class, StopwatchPresenter.class, TimerManager.class, MessageManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        unthrottle();
        AlarmRepository.getInstance().refreshAlarms(RuntimeEnvironment.getApplication());
        TestApp.flush();
    }

    /** Lets the next tap through ClickThrottle, as if the last one were long ago. */
    static void unthrottle() {
        ReflectionHelpers.setField(ClickThrottle.getInstance(), "lastClickTime", 0L);
    }

    static Intent launcher(Integer tab) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (tab != null) {
            intent.putExtra("index_target_tab", tab);
        }
        return intent;
    }

    static ActivityController<MainActivity> launch(Integer tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher(tab)).setup();
        settle();
        return controller;
    }

    /** Background tasks, then a second of the main looper, twice. */
    static void settle() {
        for (int i = 0; i < 2; i++) {
            TestApp.flush();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
