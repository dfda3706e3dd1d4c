/*
 * Holds one process-wide bright screen wake lock. acquire creates and holds it, and release frees
 * it and drops the reference. Both methods lock on the class, so calls from several threads do not
 * interleave.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and bright for the ring screen until release.
 */
public class ScreenWakeHelper {

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Activity activity) {
        // A second acquire while the lock is held does nothing, so one release frees it.
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "alarmclock:reminder");
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
