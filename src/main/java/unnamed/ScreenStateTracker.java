package unnamed;

import android.content.Context;

/**
 * Remembers whether the screen is on, as the main screen last saw it.
 */
public class ScreenStateTracker {

    private static ScreenStateTracker instance;

    private boolean screenOn = true;

    private ScreenStateTracker() {
    }

    public static synchronized ScreenStateTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateTracker();
        }
        return instance;
    }

    public synchronized void onScreenOn() {
        screenOn = true;
    }

    public synchronized void onScreenOff() {
        screenOn = false;
    }
}
