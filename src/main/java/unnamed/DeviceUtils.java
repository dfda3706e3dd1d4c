/*
 * Provides static device helpers: SDK level flags fixed at class load, the current process name, a
 * cached screen height, a cached large-screen check, vendor checks from Build fields, and
 * reflective clearing of views that the InputMethodManager holds for a given Context. The two
 * screen caches are plain statics filled on first call, with no locking.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.List;

public class DeviceUtils {

    /**
     * Set on the first isLargeScreen call; later calls return largeScreen without reading the
     * configuration again.
     */
    private static boolean screenCheckDone;
    private static boolean largeScreen;

    private static int unusedScreenValue = 0;
    /**
     * 0 means not yet measured, tested against unusedScreenValue, which stays 0; if the measured
     * height were 0, every call would measure again.
     */
    private static int cachedScreenHeight = 0;

    /**
     * Read once when the class loads; each flag below compares against the platform level.
     */
    public static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    public static final boolean HONEYCOMB_OR_LATER = SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean ICE_CREAM_SANDWICH_OR_LATER = SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean JELLY_BEAN_OR_LATER = SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean JELLY_BEAN_MR2_OR_LATER = SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean KITKAT_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean LOLLIPOP_MR1_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean MARSHMALLOW_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Finds the running process whose pid equals this one; returns null if the list is null, no
     * pid matches, or any exception is thrown.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getScreenHeight(Context context) {
        // The first measured height is kept for every later call, even if the display later
        // reports a different size.
        if (cachedScreenHeight == unusedScreenValue) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            cachedScreenHeight = outMetrics.heightPixels;
        }

        return cachedScreenHeight;
    }

    public static boolean isMeizu() {
        return boardMatches(MEIZU_BOARDS);
    }

    /**
     * Matched exactly and case-sensitively, which is why both upper and lower forms are listed.
     */
    private static final String[] MEIZU_BOARDS = new String[]{
            "m9", "M9", "mx", "MX"
    };

    /**
     * A null Build.BOARD never matches.
     */
    private static boolean boardMatches(String[] boards) {
        final String board = Build.BOARD;
        if (board == null) {
            return false;
        }
        for (String candidate : boards) {
            if (board.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        if (screenCheckDone) {
            return largeScreen;
        }
        screenCheckDone = true;
        largeScreen = hasLargeScreenLayout(context);
        return largeScreen;
    }

    /**
     * True if the brand or manufacturer equals the name in any case, or if the lowercased
     * fingerprint contains it.
     */
    public static boolean isSamsung() {
        return Build.BRAND.equalsIgnoreCase("samsung")
                || Build.MANUFACTURER.equalsIgnoreCase("samsung")
                || Build.FINGERPRINT.toLowerCase().contains("samsung");
    }

    public static boolean isOnePlus() {
        return Build.BRAND.equalsIgnoreCase("oneplus")
                || Build.MANUFACTURER.equalsIgnoreCase("oneplus")
                || Build.FINGERPRINT.toLowerCase().contains("oneplus");
    }

    private static boolean hasLargeScreenLayout(Context context) {
        final Configuration config = context.getResources().getConfiguration();
        final int sizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        // Keeps only the size bits of screenLayout, so any size at or above LARGE counts, XLARGE
        // included.
        int sizeBucket = config.screenLayout & sizeMask;
        //Consider screen to be at least Large.
        int threshold = Configuration.SCREENLAYOUT_SIZE_LARGE;
        return sizeBucket >= threshold;
    }

    /**
     * 清除InputMethodManager中持有的与该Context相关的View
     *
     * @param context
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }

        // These private field names are read by reflection; a field this platform lacks throws,
        // the error is caught, and only that field is skipped.
        String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
        for (int i = 0; i < fieldNames.length; ++i) {
            final String key = fieldNames[i];
            try {
                Field field = manager.getClass().getDeclaredField(key);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object view = field.get(manager);
                // Only a View whose own Context is this exact instance is cleared; views from
                // other contexts are left as they are.
                if (view != null && view instanceof View) {
                    //仅仅清除对应Context相关的View 如果符合条件则清除
                    if (((View) view).getContext() != context) {
                        continue;
                    }

                    // Nulling the field drops the manager's reference to that View.
                    field.set(manager, null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
