package unnamed;

import android.app.Activity;
import android.content.Context;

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

    /**
     * True in the app's main process, the one that hosts its activities; other processes (a
     * remote service) skip the start-up work.
     */
    public static boolean hasActivity() {
        Context context = MainApp.getContext();
        String process = DeviceUtils.getProcessName(context);
        return process == null || process.equals(context.getPackageName());
    }
}
