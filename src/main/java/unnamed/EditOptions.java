package unnamed;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

import java.util.Arrays;
import java.util.List;

/**
 * Labels of the advance-notice modes of date events; the index is DayOfMonthRecurrence's ahead
 * reminder mode.
 */
public class EditOptions {
    public static List<String> options = Arrays.asList(
            MainApp.getInstance().getResources().getStringArray(R.array.advance_notice_labels));
}
