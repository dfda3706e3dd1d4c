package unnamed;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a time with a given format.
 */
public class TimeFormatter {

    public static String format(Date date, DateFormat format) {
        return format.format(date);
    }
}
