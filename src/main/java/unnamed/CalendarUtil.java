package unnamed;

import com.elmevik.alarmclock.MainApp;

import java.util.Calendar;

/**
 * Month grid arithmetic, following the first-day-of-week setting.
 */
public class CalendarUtil {

    /**
     * The column (0-6) of the first day of the calendar's month, counted from the configured
     * first day of the week.
     */
    public static int getWeekdayOffset(Calendar calendar) {
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int firstDay = AlarmServiceManager.getInstance(MainApp.getInstance()).getFirstDayOfWeek();
        return (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
    }
}
