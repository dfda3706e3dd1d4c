package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the calendar repeat dialog.
 */
public class TimeTools {

    public static String formatWeekday(long millis) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * True when the trigger's repeat is one of the dialog's presets: none, daily, weekly on the
     * start's weekday, monthly on the start's day or yearly, each every 1 unit with no end or count.
     */
    public static boolean isPresetRepeat(AlarmTrigger trigger) {
        if (trigger.repeat.kind == 0) {
            return true;
        }
        if (trigger.repeat.kind != 1 || trigger.repeat.count != 1 || trigger.repeat.end != 0
                || trigger.repeat.times != 0) {
            return false;
        }
        Calendar start = trigger.getCalendar();
        switch (trigger.repeat.unit) {
            case 0:
            case 3:
                return true;
            case 1:
                int weekday = start.get(Calendar.DAY_OF_WEEK) - 1;
                for (int i = 0; i < 7; i++) {
                    if (trigger.repeat.weekdays[i] != (i == weekday)) {
                        return false;
                    }
                }
                return true;
            case 2:
                return trigger.repeat.dayOfMonth == start.get(Calendar.DAY_OF_MONTH);
            default:
                return false;
        }
    }
}
