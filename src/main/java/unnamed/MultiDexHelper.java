package unnamed;

import android.content.Context;

/**
 * Loads secondary dex files before the app runs. The app's minimum SDK is 21, where the runtime
 * loads every dex file of the APK itself, so there is nothing left to do.
 */
public class MultiDexHelper {

    public static void install(Context context) {
    }
}
