package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elmevik.alarmclock.MainApp;

/**
 * Holds the current theme. The built-in one is ThemeConfig's defaults over the app's own
 * drawables; a theme applied by package name keeps those values and takes each drawable from
 * that package where it has one (see DrawableProvider).
 */
public class ThemeManager {

    private static ThemeManager instance;

    /** Package the current theme's drawables come from. */
    public String themeName;
    /** The same package, under the name the stopwatch page reads. */
    public String resourcePath;

    private ConfiguredItem current;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
        setCurrent(MainApp.getInstance().getPackageName());
    }

    private void setCurrent(String packageName) {
        themeName = packageName;
        resourcePath = packageName;
        current = new ConfiguredItem(packageName);
    }

    /** The current theme; never null. */
    public ConfiguredItem getConfiguredItem() {
        return current;
    }

    public ConfiguredItem getCurrentItem() {
        return current;
    }

    public ConfiguredItem getCurrentTheme() {
        return current;
    }

    /** Package the clock skin's drawables come from. */
    public String getSkinName() {
        return themeName;
    }

    /**
     * Makes the installed package the current theme, then tells the screens: message 3005 to
     * every MessageManager receiver and the broadcast action_change_background. A package that is
     * not installed changes nothing.
     */
    public void applyTheme(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        setCurrent(packageName);
        MessageManager.getInstance().broadcast(this, 3005, 0);
        Intent intent = new Intent("action_change_background");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
