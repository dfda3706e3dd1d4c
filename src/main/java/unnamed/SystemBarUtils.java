/*
 * Sets window flags so content can draw behind the system bars, and measures the status and
 * navigation bar heights across API levels. On API 17 and 18 it relies on a vendor View flag found
 * by reflection, while later releases use the standard translucent and bar-background flags.
 * Heights come from framework resources, with fallbacks and launcher-specific overrides. Static
 * fields cache the translucency check, the vendor flag once found and the last status bar height.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elmevik.alarmclock.MainApp;

import java.lang.reflect.Field;
import java.util.List;

public class SystemBarUtils {
    public static boolean isTranslucentNavSupported() {
        if (!translucentNavChecked) {
            // Only API 17 and 18 qualify, since KitKat and later are excluded, and only when a
            // vendor transparent flag exists. The answer is computed once and cached.
            translucentNavSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !kitKatOrLater && hasTransparentFlag();
            translucentNavChecked = true;
        }
        return translucentNavSupported;
    }

    public static boolean translucentNavChecked;
    public static boolean translucentNavSupported;
    public static final boolean kitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private static int statusBarHeight = -1;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final void setTransparentBackground(Window window, boolean enable) {
        // Case 1 falls through to the default return, so nothing happens when translucency is
        // unsupported or the window has no decor view.
        switch ( ((isTranslucentNavSupported()) ? 1 : 0)) {
            case 1:
                if (window == null || window.getDecorView() == null) return;
                if (enable) {
                    Integer flag = findTransparentFlag();
                    if (flag != null) window.getDecorView().setSystemUiVisibility(flag);
                } else {
                    // Disabling resets every system UI visibility flag to 0, not only the vendor
                    // flag.
                    window.getDecorView().setSystemUiVisibility(0);
                }
            default:
                return;
        }
    }

    public static final boolean hasTransparentFlag() {
        return findTransparentFlag() != null;
    }

    private static Integer transparentFlag;

    /**
     * The last matching library name wins because the loop never stops early. A failed lookup
     * leaves the cache null, so the scan repeats on every call until a flag is found.
     */
    public static final Integer findTransparentFlag() {
        if (transparentFlag != null) return transparentFlag;
        Context context = MainApp.getInstance().getApplicationContext();
        String fieldName = null;
        for (String libraryName : context.getPackageManager().getSystemSharedLibraryNames()) {
            if ("touchwiz".equals(libraryName)) {
                fieldName = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            }
            else if (libraryName.startsWith("com.sonyericsson.navigationbar")) {
                fieldName = "SYSTEM_UI_FLAG_TRANSPARENT";
            }
            else if (libraryName.startsWith("com.htc.")) {
            }
        }

        if (fieldName != null) {
            try {
                Field field = View.class.getField(fieldName);
                // getInt(null) reads the public static int field on View. Any reflection failure
                // is swallowed and leaves the result null.
                if (field != null && field.getType() == Integer.TYPE) transparentFlag = field.getInt(null);
            } catch (Exception e) {
            }
        }
        return transparentFlag;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentNavigation(Window window, boolean enable) {
        // Adds or clears FLAG_TRANSLUCENT_STATUS, the status bar flag.
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * On API 17 and later it reads the internal status_bar_height resource id by reflection and
     * converts it to pixels, then checks the result. On large screens anything over 25dp becomes
     * 0. A value of 0 or less, or over 50dp, is replaced by ScreenUtils.statusBarHeight rounded to
     * the nearest pixel (63.6 gives (int)64.1 = 64), or by 25dp when that field is -1. The value
     * persists between calls, so if reflection fails, the previous result is reused.
     */
    public static int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Field field  = null;
            Object object = null;
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                object = dimenClass.newInstance();
                field = dimenClass.getField("status_bar_height");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (field != null && object != null) {
                try {
                    int resId = Integer.parseInt(field.get(object).toString());
                    statusBarHeight = MainApp.getInstance().getApplicationContext().getResources().getDimensionPixelSize(resId);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (DeviceUtils.isLargeScreen(MainApp.getInstance().getApplicationContext())
                    && statusBarHeight > ScreenUtils.dpToPx(25)) {

                statusBarHeight = 0;
            } else if (statusBarHeight <= 0 || statusBarHeight > ScreenUtils.dpToPx(50)) {

                float statusBarH = ScreenUtils.statusBarHeight;
                if (statusBarH == -1.0F) {
                    statusBarHeight = ScreenUtils.dpToPx(25.0F);
                } else {
                    statusBarHeight = (int) (0.5F + statusBarH);

                }

            }
            return statusBarHeight;
        } else {
            return 0;
        }
    }

    public static void applyWindowFlags(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LOLLIPOP and any future versions.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Clears translucent navigation and opts in to drawing the system bar backgrounds, on
            // top of the no-limits layout.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            setTranslucentNavigation(window, true);
            // A stable fullscreen layout lets content extend under the translucent status bar, and
            // clearFullscreenFlag keeps the status bar itself visible.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            clearFullscreenFlag(window);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // API 17 and 18 lack the translucent flags, so the vendor transparent background is
            // used; below API 17 the window is left unchanged.
            setTransparentBackground(window, true);
            clearFullscreenFlag(window);
        }
    }

    public static void clearFullscreenFlag(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Clears only the fullscreen bit and leaves the other window flags intact.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
    }

    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean hasNavBar = false;
        // getRealMetrics is only available with API 17 and +
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outRealMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(outRealMetrics);
        }
        // Below API 17 the real metrics stay 0, so both deltas are negative and no bar is
        // reported.
        int realHeight = outRealMetrics.heightPixels;
        int realWidth = outRealMetrics.widthPixels;
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int displayHeight = outMetrics.heightPixels;
        int displayWidth = outMetrics.widthPixels;
        // A width difference catches a navigation bar placed at the side in landscape.
        int deltaWidth = realWidth - displayWidth;
        // 大于0，代表有虚拟navBar
        if (deltaWidth > 0) {
            hasNavBar = true;
        }
        int deltaHeight = realHeight - displayHeight;
        // 大于0，代表有虚拟navBar
        if (deltaHeight > 0) {
            hasNavBar = true;
        }
        return hasNavBar;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        // The framework navigation_bar_height dimension is read only when a bar is detected and on
        // API 21 or later.
        if (hasNavigationBar(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = MainApp.getInstance().getApplicationContext().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        }

        // A MIUI home launcher forces the height to 0.
        if (result > 0 && isMiuiLauncher(MainApp.getContext())) {
            result = 0;
        }

        // This also applies when no bar was detected: a height of 0 becomes 36dp with a Huawei
        // launcher whose bar is minimal.
        if (result == 0 && isHuaweiLauncher(MainApp.getInstance().getApplicationContext())) {
            result = ScreenUtils.dpToPx(36);
        }

        return result;
    }

    public static boolean isHuaweiLauncher(Context context) {
        boolean isHuawei = isLauncherPackage(context, "com.huawei.android.launcher");
        // The non-short-circuit & evaluates both checks and is true only when both hold.
        return isNavigationBarMinimal(context) & isHuawei;
    }

    public static boolean isMiuiLauncher(Context context) {
        return isLauncherPackage(context, "com.miui.home");
    }

    public static boolean isLauncherPackage(Context context, String packageName) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Queries every installed home-screen activity, not just the default launcher, and
            // matches any package name containing the given string.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.contains(packageName)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure during the query counts as no match.
            result = false;
        }

        return result;
    }

    public static boolean isNavigationBarMinimal(Context context) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // throws when the setting does not exist
            return Settings.System.getInt(resolver, "navigationbar_is_min") != 0;
        } catch (Settings.SettingNotFoundException e) {
        }
        // A missing setting counts as a minimized bar, so isHuaweiLauncher then depends only on
        // the launcher check.
        return true;
    }
}
