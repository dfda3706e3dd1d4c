package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elmevik.alarmclock.MainApp;

/**
 * Process-wide state about the app's activities.
 */
public class ActivityTracker {

    /** The ring screen while it exists. */
    public static Activity currentActivity;

    /** The alarm that last took the ring screen over from another one. */
    public static AlarmEntry trackedAlarm;

    private static int taskId = -1;

    /** Task of the ring screen, or -1 when it is closed. */
    public static int getTaskId() {
        return taskId;
    }

    public static void setTaskId(int id) {
        taskId = id;
    }

    public static void trackAlarm(Context context, AlarmEntry alarm) {
        trackedAlarm = alarm;
    }

    /** Digit 0..9 of the current clock skin; 10 is the separator. */
    public static Drawable getDigitDrawable(int digit) {
        return DrawableProvider.getInstance().getDrawable(ThemeManager.getInstance().getSkinName(),
                digit == 10 ? "clock_digit_separator" : "clock_digit_" + digit);
    }

    /** Weekday (Calendar.DAY_OF_WEEK) of the current clock skin. */
    public static Drawable getWeekdayDrawable(int weekday) {
        return DrawableProvider.getInstance().getDrawable(ThemeManager.getInstance().getSkinName(),
                "clock_weekday_" + weekday);
    }

    /**
     * True in the app's main process, the one that hosts its activities; other processes (a
     * remote service) skip the start-up work.
     */
    public static boolean isMainProcess() {
        Context context = MainApp.getContext();
        String process = DeviceUtils.getProcessName(context);
        return process == null || process.equals(context.getPackageName());
    }
}
