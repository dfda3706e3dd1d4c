package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;

/**
 * Finds a theme's drawable by name: first in the theme's package, then the given default, then
 * the app's own drawable of that name.
 */
public class DrawableProvider {

    private static DrawableProvider instance;

    public static synchronized DrawableProvider getInstance() {
        if (instance == null) {
            instance = new DrawableProvider();
        }
        return instance;
    }

    /** Null when neither the theme nor the app has the name. */
    public Drawable getDrawable(String themeKey, String name) {
        return getDrawable(themeKey, name, 0);
    }

    public Drawable getDrawable(String themeKey, String name, int defaultResId) {
        Context app = MainApp.getInstance().getApplicationContext();
        if (!TextUtils.isEmpty(name)) {
            String pkg = TextUtils.isEmpty(themeKey) ? app.getPackageName() : themeKey;
            Drawable themed = find(themeResources(app, pkg), pkg, name);
            if (themed != null) {
                return themed;
            }
        }
        if (defaultResId != 0) {
            return app.getResources().getDrawable(defaultResId);
        }
        return TextUtils.isEmpty(name) ? null : find(app.getResources(), app.getPackageName(), name);
    }

    /** The theme package's resources; null when it is not installed. */
    private static Resources themeResources(Context app, String pkg) {
        if (pkg.equals(app.getPackageName())) {
            return app.getResources();
        }
        try {
            return app.createPackageContext(pkg, 0).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Drawable find(Resources resources, String packageName, String name) {
        if (resources == null) {
            return null;
        }
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            return null;
        }
        try {
            return resources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
