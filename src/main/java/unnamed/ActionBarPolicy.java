/*
 * Derives action bar layout choices from the context's current configuration, display metrics,
 * theme attributes and application info. Each value is read fresh on every call, so answers follow
 * configuration changes. The get factory builds a new instance each time and keeps nothing cached.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v7.appcompat.R;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ActionBarPolicy {
    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    private Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public int getScreenSizeTier() {
        Configuration config = this.context.getResources().getConfiguration();
        int widthDp = config.screenWidthDp;
        int heightDp = config.screenHeightDp;
        // Once widthDp is at most 600, the 960 and 720 clauses always hold, so tier 5 means
        // smallestScreenWidthDp or widthDp is above 600.
        if (config.smallestScreenWidthDp <= 600 && widthDp <= 600 && (widthDp <= 960 || heightDp <= 720) && (widthDp <= 720 || heightDp <= 960)) {
            // Only widthDp below 500 with widthDp at most 480 or heightDp at most 640 passes. For
            // example, 490x700 dp returns 4, while 411x731 dp goes on to 3.
            if (widthDp < 500 && (widthDp <= 640 || heightDp <= 480) && (widthDp <= 480 || heightDp <= 640)) {
                if (widthDp < 360) {
                    return 2;
                }

                return 3;
            } else {
                return 4;
            }
        } else {
            return 5;
        }
    }

    public boolean needsOverflowMenu() {
        // On KitKat and later this is always true. Earlier releases need the overflow menu only
        // when there is no permanent menu key.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT?true:!ViewConfiguration.get(this.context).hasPermanentMenuKey();
    }

    public int getHalfScreenWidth() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // Integer division truncates, so a width of 1081 px gives 540.
        return metrics.widthPixels / 2;
    }

    public boolean shouldEmbedTabs() {
        return this.context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        TypedArray array = this.context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        // Takes the height from the theme's actionBarStyle, and yields 0 when no height is set.
        int height = array.getLayoutDimension(R.styleable.ActionBar_height, 0);
        Resources resources = this.context.getResources();
        if(!this.shouldEmbedTabs()) {
            // When tabs are not embedded, the height is capped at the stacked maximum dimension.
            height = Math.min(height, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }

        // The recycled array must not be read after this point.
        array.recycle();
        return height;
    }

    public boolean targetsOldSdk() {
        // This is true for target SDK levels below 14.
        return this.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int getStackedTabMaxWidth() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }
}
