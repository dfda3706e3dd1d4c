package unnamed;

import android.content.Context;

import com.elmevik.alarmclock.MainApp;

/**
 * Process-wide state about the app's activities.
 */
public class ActivityTracker {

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
