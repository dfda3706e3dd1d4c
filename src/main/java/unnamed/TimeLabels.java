package unnamed;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

import java.util.Arrays;
import java.util.List;

/**
 * Labels of the put-off row: remindBeforeLabels is indexed by the stored remind mode, snoozeLabels
 * holds the snooze counts 3, 5 and unlimited.
 */
public class TimeLabels {
    public static List<String> remindBeforeLabels = Arrays.asList(
            MainApp.getInstance().getResources().getStringArray(R.array.remind_mode_labels));

    public static List<String> snoozeLabels = Arrays.asList(
            MainApp.getInstance().getResources().getStringArray(R.array.snooze_times_labels));
}
