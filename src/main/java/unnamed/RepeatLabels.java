package unnamed;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

/**
 * Weekday labels of the repeat row, Monday first. RepeateView rewrites them for other languages;
 * dayNames also holds the monthly and yearly labels at 7 and 8.
 */
public class RepeatLabels {
    public static String[] shortDayNames =
            MainApp.getInstance().getResources().getStringArray(R.array.short_day_names);

    public static String[] dayNames =
            MainApp.getInstance().getResources().getStringArray(R.array.repeat_day_names);
}
