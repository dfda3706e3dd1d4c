/*
 * Hides the float ball when the theme changes and keeps a persisted clicked flag in the default
 * SharedPreferences under "IS_CLICK_FLOAT_BALL". onThemeSwitched acts only for the Christmas
 * theme: it hides a float ball that is shown and sets the flag. isFloatBallClicked reads the flag,
 * which is false until it has been set.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.widget.FloatBallView;

public class FloatBallHelper {
    public static void checkVisibility(final FloatBallView floatBall, FloatBallUtils.Listener listener) {
        if (floatBall != null && !floatBall.isShown()) {
            return;
        }
    }

    public static void onThemeSwitched(Context context, FloatBallView floatBall) {
        // TextUtils.equals also covers a null themeName, which simply fails to match.
        if (!TextUtils.equals(ThemeManager.getInstance().themeName, "com.cm.alarmclock.theme.christmas")) {
            return;
        }

        if (LogUtils.isDebugEnabled()) {
            LogUtils.debug("ChristmasMgr", "switchTheme: 切换到圣诞主题，隐藏挂件");
        }
        if (floatBall != null && floatBall.isShown()) {
            floatBall.setVisibility(View.GONE);
        }
        FloatBallHelper.markFloatBallClicked();

    }

    /**
     * 读取是否点击了
     */
    private static boolean readFloatBallClicked() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getContext()).getBoolean("IS_CLICK_FLOAT_BALL", false);
    }

    /**
     * 标位点击了float ball
     */
    public static void markFloatBallClicked() {
        // apply() writes to disk in the background, but reads in this process see true at once.
        PreferenceManager.getDefaultSharedPreferences(MainApp.getContext()).edit().putBoolean("IS_CLICK_FLOAT_BALL", true).apply();
    }


    public static boolean isFloatBallClicked() {
        return readFloatBallClicked();
    }
}
