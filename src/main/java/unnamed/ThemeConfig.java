package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours and drawable names of one theme. The values set here are the built-in theme; every
 * name is a drawable of the app's own resources, which DrawableProvider looks up first in the
 * theme's package.
 */
public class ThemeConfig {

    public int rippleColor = 0x33FFFFFF;
    public int textColor = 0xFFFFFFFF;
    public int lineColor = 0xFFFFC107;
    public int dividerColor = 0x1FFFFFFF;

    /** Add button background and icon. */
    public String backgroundResId = "cs_bg_main_float";
    public String iconResId = "cs_ic_main_float_plus";

    /** Tab icons by TitleItemView flag 0-2; null keeps each tab's own icon. */
    public String tabIcon;
    public String tabIconSelected;
    public String tabIconPressed;
    public IconSet iconSet = new IconSet();

    /** Timer and stopwatch round buttons. */
    public String buttonBg = "plugin_button_bg";
    public String buttonBackgroundKey = "plugin_button_bg";

    public Menu menu = new Menu();
    public CalendarTheme calendar = new CalendarTheme();
    public SkinConfig skinConfig = new SkinConfig();
    public Effect effect = new Effect();
    public Group group = new Group();
    public Text text = new Text();
    public Theme theme = new Theme();
    public Colors colors = new Colors();

    /** Tab icons by TitleItemView flag 3 (active) and 4 (inactive). */
    public static class IconSet {
        public String activeIcon;
        public String inactiveIcon;
    }

    public static class Menu {
        public String background = "drawer_background";
        public String bedsideIcon = "cs_ic_menu_bedside";
        public String settingIcon = "cs_ic_menu_setting";
        public String feedbackIcon = "cs_ic_menu_feedback";
        public int textColor = 0xFF212121;
    }

    public static class CalendarTheme {
        public int titleColor = 0xFFFFFFFF;
        public int todayColor = 0xFFFFFFFF;
        public int headNormal = 0xB3FFFFFF;
        public int headHighlight = 0xFFFFC107;
        public int highlightColor = 0xFFFFC107;
        public int normalColor = 0xFFFFFFFF;
        public int outMonthColor = 0x61FFFFFF;
        public String todayBackground = "cs_ic_calendar_today";
        public String arrowIcon = "cs_ic_calendar_arrow";
        public String focusBackground = "cs_ic_calendar_day_focus";
    }

    /** The analog clock: hand and face drawables, pivots as fractions of the view size. */
    public static class SkinConfig {
        public String hourHand = "skin_hand_hour";
        public String minuteHand = "skin_hand_minute";
        public String secondHand = "skin_hand_second";
        public String secondSweep;
        public String centerCap = "skin_center_cap";
        public String faceBackground = "skin_face";
        public String foreground;
        public String amDrawable = "skin_am";
        public String pmDrawable = "skin_pm";
        public float hourPivotX = 0.5f;
        public float hourPivotY = 0.5f;
        public float minutePivotX = 0.5f;
        public float minutePivotY = 0.5f;
        public float secondPivotX = 0.5f;
        public float secondPivotY = 0.5f;
        public List<Overlay> overlays = new ArrayList<Overlay>();
        public boolean forceSecondHand;
        public Placement hourTensPlacement = new Placement(0.38f, 0.68f);
        public Placement hourOnesPlacement = new Placement(0.45f, 0.68f);
        public Placement separatorPlacement = new Placement(0.5f, 0.68f);
        public Placement minuteTensPlacement = new Placement(0.55f, 0.68f);
        public Placement minuteOnesPlacement = new Placement(0.62f, 0.68f);
        public Placement amPmPlacement = new Placement(0.5f, 0.76f);
        public Placement weekdayPlacement = new Placement(0.5f, 0.32f);
    }

    /** Where a clock element is drawn, as fractions of the view size, and at what scale. */
    public static class Placement {
        public float x;
        public float y;
        public float scale = 1f;
        /** Tint of the element; 0 draws it in its own colours. */
        public int color;

        public Placement() {
        }

        public Placement(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public ColorFilter getColorFilter() {
            return color == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** A drawable spun over the clock face: blendMode 0 rotates it, 1 reveals it as a pie. */
    public static class Overlay {
        public String resId;
        public float x = 0.5f;
        public float y = 0.5f;
        public float speed;
        public int blendMode;
    }

    /** Touch ripple of the clock. */
    public static class Effect {
        public int color = 0x33FFFFFF;
    }

    /** Ripple style index of the preset grid (see RippleEffect.setTheme). */
    public static class Group {
        public int index = 1;
    }

    public static class Text {
        public int color = 0xFFFFFFFF;
    }

    /** Timer and stopwatch pages. */
    public static class Theme {
        public int circleColor = 0x4DFFFFFF;
        public int descColor = 0xB3FFFFFF;
        public int indicatorColor = 0xFFFFC107;
        public int textColor = 0xFFFFFFFF;
        public String pauseImage = "cs_ic_stopwatch_stop";
        public String playImage = "cs_ic_stopwatch_start";
        public String resetImage = "plugin_ic_reset";
        public String resetIconKey = "plugin_ic_reset";
        public String resetRunningIconKey = "plugin_ic_reset";
        public String startIconKey = "cs_ic_stopwatch_start";
        public String stopIconKey = "cs_ic_stopwatch_stop";
    }

    public static class Colors {
        public int accent = 0xFFFFC107;
        public int background = 0xFF263238;
        public int white = 0xFFFFFFFF;
    }
}
