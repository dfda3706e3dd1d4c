package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.alarmclock.framework.core.AlarmIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test helper. Robolectric gives every test a new Application but keeps static fields, so
 * reset() (call it in @Before) drops the singletons that hold a Context or cached data;
 * flush() runs the background tasks of DelayedTaskRunner, then the main looper; find() searches
 * a view tree.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CalendarEventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmDataStore.class, "instance", null);
        ReflectionHelpers.setStaticField(EventTracker.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(PreferencesCache.class, "cache", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(Prefs.class, "prefsCache").clear();
        MissedAlarmStore missed = MissedAlarmStore.getInstance();
        ReflectionHelpers.setField(missed, "prefs", Prefs.open("miss_alarm"));
        ReflectionHelpers.<Map<?, ?>>getField(missed, "entries").clear();
        missed.clearListeners();
    }

    /** Waits for the queued background tasks, then runs what they posted to the main thread. */
    public static void flush() {
        ExecutorService background = ReflectionHelpers.getStaticField(DelayedTaskRunner.class, "BACKGROUND");
        try {
            for (int i = 0; i < 3; i++) {
                background.submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the AlarmIntentService starts queued so far, as the system would. */
    public static void runAlarmServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AlarmIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<AlarmIntentService> service = Robolectric.buildService(AlarmIntentService.class, intent)
                        .create().startCommand(0, 1);
                shadowOf(ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper")).idle();
                service.destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The first view under root whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        return find(root, TextView.class, text);
    }

    /** The first view under root of the given type (and text, unless null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
