package unnamed;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

import java.util.Arrays;
import java.util.List;

/**
 * Labels of the ringing duration, indexed by the ringtone length mode: 0 rings until stopped, 1, 2
 * and 3 ring for 1, 3 and 5 minutes.
 */
public class DurationLabels {
    public static List<String> labels = Arrays.asList(
            MainApp.getInstance().getResources().getStringArray(R.array.ring_duration_labels));
}
