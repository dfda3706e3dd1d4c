/*
 * Holds display metrics and screen size in static fields filled by init(context), and converts dip
 * values using the cached density. Density defaults to 1 and the sizes to 0 until init runs.
 * During its first init it reads the status bar height by reflection on the platform's internal
 * dimen class, then clamps that value into a range.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.elmevik.alarmclock.MainApp;

import java.lang.reflect.Field;

/**
 * 屏幕相关辅助类
 */
public class ScreenUtils {
    /**
     * 屏幕密度
     */
    public static float density = 1;
    /**
     * scaledDensity
     */
    public static float scaledDensity;

    /**
     * densityDpi
     */
    public static int densityDpi;

    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;

    /**
     * 屏幕原点x坐标
     */
    public static int screenOriginX;

    /**
     * 屏幕横向中间位置
     */
    public static int screenCenterX;

    /**
     * 底部Y坐标
     */
    public static float screenBottom;


    public static float statusBarHeight = -1;

    public static int touchSlop = 15; // 滑动最小距离

    public static int statusBarOffset = -1;


    private static Point screenSize = new Point();

    /**
     * dip转换为px
     * @param dipValue
     * @return
     */
    public static int dip2px(float dipValue)
    {
        // Adds 0.5 and then truncates, which rounds positive values: 10 dip at density 1.5 gives
        // 15.5, truncated to 15; 25 dip at density 2.75 gives 69.25, truncated to 69.
        return (int)(dipValue * density + 0.5f);
    }

    /**
     * dp, dpToPx and dp2px are plain aliases of dip2px.
     */
    public static int dp(float dipValue) {
        return dip2px(dipValue);
    }

    public static int dpToPx(float dipValue) {
        return dip2px(dipValue);
    }

    public static int dp2px(float dipValue) {
        return dip2px(dipValue);
    }

    /**
     * Bottom edge, in window coordinates, of the screen area above the navigation bar: where the
     * add button's bottom rests while shown.
     */
    public static float getScreenOffset() {
        // Returns the height cached by init, which is 0 before init has run.
        return screenHeight;
    }

    /**
     * 初始化屏幕参数
     */
    @SuppressLint("NewApi")
    public static void init(Context ctx)
    {
        // A null context or null resources leaves every cached field as it was.
        if (ctx == null || ctx.getResources() == null)
            return;

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        densityDpi = dm.densityDpi;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Uses getSize when DeviceUtils reports Honeycomb or later, and the older getWidth and
        // getHeight otherwise.
        if(DeviceUtils.HONEYCOMB_OR_LATER)
        {
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        }
        else
        {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        screenCenterX = screenWidth / 2;
        screenOriginX = 0;
        screenBottom = screenHeight;

        try
        {
            // If this lookup fails, touchSlop keeps its default of 15.
            ViewConfiguration configuration = ViewConfiguration.get(ctx);
            if (configuration != null)
                touchSlop = configuration.getScaledTouchSlop();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // The loader always leaves a value of zero or more, so the status bar height is read only
        // once across init calls.
        if (statusBarOffset < 0) {
            loadStatusBarHeight(ctx);
        }
    }

    /**
     * 读取状态栏高度
     * @param ctx
     */
    private static void loadStatusBarHeight(Context ctx) {
        Field field = null;
        Object dimens = null;
        try {
            // On Samsung devices the large status bar dimension is tried first, with the standard
            // one as the fallback.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            dimens = dimenClass.newInstance();
            if (DeviceUtils.isSamsung()) {
                try {
                    field = dimenClass.getField("status_bar_height_large");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (field == null) {
                field = dimenClass.getField("status_bar_height");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if ((field != null) && (dimens != null)) {
            try {
                // The reflected field holds a resource id, which is resolved to a pixel size.
                int resId = Integer.parseInt(field.get(dimens).toString());
                statusBarOffset = ctx.getResources().getDimensionPixelSize(resId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // On a large screen, any value above 25 dip becomes 0; otherwise a value outside (0, 50
        // dip] becomes 25 dip. At density 2, a read of 120 px exceeds 100 and becomes 50, and a
        // failed read left at -1 also becomes 50.
        if (DeviceUtils.isLargeScreen(ctx) && statusBarOffset > dip2px(25)) {
            statusBarOffset = 0;
        } else if (!((statusBarOffset > 0) && (statusBarOffset <= dip2px(50)))) {
            statusBarOffset = dip2px(25);
        }
    }

    /**
     * Reads the height through DeviceUtils rather than the cached fields; the result of
     * getInstance is discarded.
     */
    public static int getScreenHeight() {
        MainApp.getInstance();
        return DeviceUtils.getScreenHeight(MainApp.getContext());
    }
}
