/*
 * Reports through BaseNotifier's listener whether the system AlarmManager holds a next alarm
 * clock, reading it again on each broadcast that this alarm changed. register sets the listener
 * and starts the receiver; unregister stops both.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Count 2 of AlarmStateCenter: 1 while the system holds a next alarm clock, else 0, reported on
 * every change the system broadcasts.
 */
public class BroadcastMonitor extends BaseNotifier {
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast recomputes the count from AlarmManager instead of reading the
            // intent.
            reset();
        }
    };

    public BroadcastMonitor(Context context) {
        this.context = context;
    }

    public void register(AlarmEventListener listener) {
        // The listener is set before registering so the first broadcast already has somewhere to
        // go.
        setListener(listener);
        context.registerReceiver(receiver, new IntentFilter(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
        setListener(null);
    }

    @Override
    public void reset() {
        notifyEvent(2, getCount());
    }

    @Override
    public int getCount() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getNextAlarmClock returns null when no alarm clock is set.
        return alarmManager.getNextAlarmClock() != null ? 1 : 0;
    }
}
