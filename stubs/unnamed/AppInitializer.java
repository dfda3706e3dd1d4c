package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a third-party SDK's start-up call: it logs and does nothing else.
 */
public class AppInitializer {

    public static void init(Context context) {
        Log.d("AppInitializer", "init");
    }
}
