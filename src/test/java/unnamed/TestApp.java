package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test helper. Robolectric gives every test a new Application but keeps static fields, so
 * reset() (call it in @Before) drops the singletons that hold a Context or cached data;
 * flush() runs the background tasks of DelayedTaskRunner, then the main looper.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void reset() {
        clear(AlarmScheduler.class, "instance");
        clear(AlarmScheduler2.class, "instance");
        clear(AlarmServiceManager.class, "instance");
        clear(CalendarEventManager.class, "instance");
        clear(AlarmDataStore.class, "instance");
        clear(EventTracker.class, "INSTANCE");
        clear(PreferencesCache.class, "cache");
        ((Map<?, ?>) get(Prefs.class, null, "prefsCache")).clear();
        MissedAlarmStore missed = MissedAlarmStore.getInstance();
        set(MissedAlarmStore.class, missed, "prefs", Prefs.open("miss_alarm"));
        ((Map<?, ?>) get(MissedAlarmStore.class, missed, "entries")).clear();
        missed.clearListeners();
    }

    /** Waits for the queued background tasks, then runs what they posted to the main thread. */
    public static void flush() {
        ExecutorService background = (ExecutorService) get(DelayedTaskRunner.class, null, "BACKGROUND");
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

    private static void clear(Class<?> type, String field) {
        set(type, null, field, null);
    }

    private static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
