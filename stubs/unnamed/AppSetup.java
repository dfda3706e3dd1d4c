package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash and statistics SDK: it records that it was set up and sends nothing.
 */
public class AppSetup {
    private static boolean ready;

    public static void initialize(Context context) {
        ready = true;
        Log.d("AppSetup", "initialized");
    }

    public static boolean isReady(Context context) {
        return ready;
    }
}
