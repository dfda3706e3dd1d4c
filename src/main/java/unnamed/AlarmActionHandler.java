package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm state machine. Each enabled alarm event has its next firing stored as an AlarmEntry
 * row of the events table, and each row has at most one AlarmManager registration: the state
 * intent of its next change. Row states take the numbers of the intents that lead to them:
 * 0 missed, 1 ringing, 2 silenced, 3 waiting, 4 snoozed, 8 rescheduled, 9 dismissed.
 * As a listener of AlarmRepository it registers the next firings after an add, edit or delete.
 */
public class AlarmActionHandler implements ItemsBinder {

    private static final String TAG = "tag_alarm_manager";

    @Override
    public void onItemsChanged(List items, int action, Object... extras) {
        if (action == 1 || action == 2 || action == 3) {
            handleAction(MainApp.getContext());
        }
    }

    /**
     * Registers the next firing of every enabled alarm event, and drops the waiting rows that no
     * alarm wants any more. Ringing, snoozed and timer rows stay as they are.
     */
    public static synchronized void handleAction(Context context) {
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        List<AlarmEntry> wanted = new ArrayList<AlarmEntry>();
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(context, false);
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                for (AlarmEvent event : alarm.events) {
                    AlarmEntry entry = nextEntry(event.trigger, now);
                    if (entry != null) {
                        wanted.add(entry);
                    }
                }
            }
        }

        List<AlarmEntry> rows = AlarmDataStore.queryAlarmEntries(resolver, null);
        for (AlarmEntry row : rows) {
            if (row.alarmState == 3 && find(wanted, row) == null) {
                drop(context, row);
            }
        }
        for (AlarmEntry entry : wanted) {
            AlarmEntry row = find(rows, entry);
            if (row == null || row.alarmState == 3) {
                scheduleAlarm(context, AlarmDataStore.saveAlarmEntry(resolver, entry));
            }
        }
    }

    public static void notifyLoaded(Context context) {
        handleAction(context);
    }

    /**
     * Row for the next firing of query after now, or null when it is off or never fires again.
     * A firing whose minute has begun counts as gone.
     */
    private static AlarmEntry nextEntry(AlarmQuery query, long now) {
        if (!query.isEnabled()) {
            return null;
        }
        long until = query.timeUntil(now);
        if (until < 0) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now + until);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= now) {
            long next = time.getTimeInMillis() + 60 * 1000;
            until = query.timeUntil(next);
            if (until < 0) {
                return null;
            }
            time.setTimeInMillis(next + until);
            time.set(Calendar.SECOND, 0);
        }
        AlarmEntry entry = new AlarmEntry(time, query);
        entry.label = query.getLabel();
        entry.ringtone = query.getRingtone();
        entry.vibrate = query.isVibrate();
        entry.alarmState = 3;
        return entry;
    }

    private static AlarmEntry find(List<AlarmEntry> entries, AlarmEntry key) {
        for (AlarmEntry entry : entries) {
            if (entry.alarmId != null && entry.alarmId.equals(key.alarmId) && entry.alarmType == key.alarmType
                    && entry.getCalendar().equals(key.getCalendar())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Registers the firing of a stored entry at its time.
     */
    public static void scheduleAlarm(Context context, AlarmEntry entry) {
        register(context, entry, entry.getCalendar().getTimeInMillis(), 1);
    }

    public static void cancelAlarm(Context context, long alarmId, int type) {
        for (AlarmEntry entry : AlarmDataStore.queryAlarmEntries(context.getContentResolver(), alarmId, type)) {
            drop(context, entry);
        }
    }

    /**
     * Drops every row of an alarm event that is being edited or deleted; groupName is
     * AlarmGroups.getName of its group.
     */
    public static void cancel(Context context, long eventId, String groupName) {
        for (AlarmGroups group : AlarmGroups.values()) {
            if (group.getName().equals(groupName)) {
                cancelAlarm(context, eventId, group.getId());
            }
        }
    }

    // State 1: the firing time has come.
    public static void handleRinging(Context context, AlarmEntry entry) {
        NotificationHelper.cancelReminderNotification(context, entry);
        entry.alarmState = 1;
        AlarmDataStore.updateAlarmEntry(context.getContentResolver(), entry);
        register(context, entry, missedTime(context, entry), 0);
        NotificationHelper.showReminder(context, entry);
    }

    // State 0: still ringing when the auto-silence time came.
    public static void handleMissed(Context context, AlarmEntry entry) {
        stopRinging(context, entry);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4096);
        NotificationHelper.dispatchReminder(context, entry);
        retire(context, entry);
    }

    // State 4: snooze until the entry's snooze time.
    public static void handleSnooze(Context context, AlarmEntry entry) {
        stopRinging(context, entry);
        Calendar snoozeTime = entry.getSnoozeCalendar(context);
        AlarmRepository.getInstance().incrementSnoozeTimes(entry);
        entry.setFromCalendar(snoozeTime);
        entry.alarmState = 4;
        AlarmDataStore.updateAlarmEntry(context.getContentResolver(), entry);
        handleSnoozed(context, entry);
    }

    // States 5 and 6: a snoozed entry shows its notification and rings again at its time.
    public static void handleSnoozed(Context context, AlarmEntry entry) {
        NotificationHelper.showSnoozeNotification(context, entry);
        scheduleAlarm(context, entry);
    }

    // State 9: the ring is over; the alarm's next firing is registered.
    public static void handleDismissAndShow(Context context, AlarmEntry entry) {
        stopRinging(context, entry);
        entry.alarmState = 9;
        retire(context, entry);
    }

    // State 2: another alarm rings instead of this one.
    public static void handleSilenced(Context context, AlarmEntry entry) {
        unregister(context, entry);
        NotificationHelper.cancelReminderNotification(context, entry);
        entry.alarmState = 2;
        AlarmDataStore.updateAlarmEntry(context.getContentResolver(), entry);
    }

    // State 3: waiting for its time.
    public static void handleIdle(Context context, AlarmEntry entry) {
        entry.alarmState = 3;
        AlarmDataStore.updateAlarmEntry(context.getContentResolver(), entry);
        scheduleAlarm(context, entry);
    }

    // State 8: this firing is given up and the alarm's next one registered.
    public static void handleRescheduled(Context context, AlarmEntry entry) {
        entry.alarmState = 8;
        retire(context, entry);
    }

    /**
     * Registers an entry again from its stored state: for a state intent without a state, and for
     * every row after a boot. A waiting firing whose time passed, or a snooze more than twelve
     * hours gone, is missed.
     */
    public static void handleStoredState(Context context, AlarmEntry entry, boolean updateNext) {
        if (entry.alarmState == 1) {
            register(context, entry, missedTime(context, entry), 0);
        } else if (entry.alarmState == 4 && !Calendar.getInstance().after(entry.getTwelveHoursLater())) {
            handleSnoozed(context, entry);
        } else if (entry.alarmState == 4 || entry.isExpired()) {
            handleMissed(context, entry);
        } else {
            scheduleAlarm(context, entry);
        }
        if (updateNext) {
            handleAction(context);
        }
    }

    public static void handleBootCompleted(Context context) {
        for (AlarmEntry entry : AlarmDataStore.queryAlarmEntries(context.getContentResolver(), null)) {
            handleStoredState(context, entry, false);
        }
        handleAction(context);
    }

    /**
     * This firing is over. A time-of-day alarm that does not repeat is switched off (its edit
     * reaches handleAction through the scheduler's listeners); any other alarm gets its next
     * firing registered.
     */
    private static void retire(Context context, AlarmEntry entry) {
        drop(context, entry);
        int kind = entry.alarmType.getKind();
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(context, false);
        if (alarms != null && entry.alarmId != null && (kind == 1 || kind == 4)) {
            for (Alarm alarm : alarms) {
                for (AlarmEvent event : alarm.events) {
                    AlarmQuery query = event.trigger;
                    if (query.getAlarmId() == entry.alarmId && query.getType() == entry.alarmType
                            && query.isEnabled() && query.getRepeatSet().getBits() == 0) {
                        query.setEnabled(false);
                        AlarmRepository.getInstance().editAlarm(alarm, context);
                        return;
                    }
                }
            }
        }
        handleAction(context);
    }

    /** The firing's time plus the auto-silence minutes. */
    private static long missedTime(Context context, AlarmEntry entry) {
        Calendar time = entry.getCalendar();
        time.add(Calendar.MINUTE, entry.getAutoSilenceMinutes(context));
        return time.getTimeInMillis();
    }

    private static void stopRinging(Context context, AlarmEntry entry) {
        AlarmEntry ringing = NotificationHelper.lastAlarm;
        if (ringing != null && ringing.id == entry.id) {
            AlarmNotifier.getInstance(context).stop();
        }
    }

    private static void drop(Context context, AlarmEntry entry) {
        unregister(context, entry);
        NotificationHelper.cancelReminderNotification(context, entry);
        AlarmDataStore.deleteAlarmEntry(context.getContentResolver(), entry.id);
        AlarmRepository.getInstance().clearSnoozeTimes(entry);
    }

    private static void register(Context context, AlarmEntry entry, long time, int state) {
        Intent intent = IntentBuilder.buildStateIntent(context, TAG, entry.id, state);
        PendingIntent operation = PendingIntent.getBroadcast(context, entry.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (state == 1) {
            Intent show = IntentBuilder.buildAlarmTabIntent(context, "alarm_clock_info");
            PendingIntent showIntent = PendingIntent.getActivity(context, entry.hashCode(), show, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, showIntent), operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    private static void unregister(Context context, AlarmEntry entry) {
        Intent intent = IntentBuilder.buildStateIntent(context, TAG, entry.id, null);
        PendingIntent operation = PendingIntent.getBroadcast(context, entry.hashCode(), intent, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }
}
