/*
 * Keeps a persistent, app-wide record of missed alarms and mirrors its size in a single status-bar
 * notification. addMissed builds one entry per alarm type and id, keeps it in a concurrent map and
 * writes it as a '#'-joined string to the "miss_alarm" preferences. updateNotification then tells
 * listeners and posts or cancels the notification. The constructor reloads the map from the same
 * preferences, so entries survive restarts until clearAll empties both. getEntries rebuilds the
 * displayed list on every call, and getCount depends on it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.MissedEventsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MissedAlarmStore extends ListenerRegistry<MissedAlarmStore.MissedEntry>{

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the single
     * instance and loads the stored entries at that point.
     */
    static class SingletonHolder {
        private static final MissedAlarmStore INSTANCE = new MissedAlarmStore();
    }

    public static MissedAlarmStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keyed by "group#alarmId", the same string used as the preference key, so memory and storage
     * map one to one.
     */
    private Map<String, MissedEntry> entries = new ConcurrentHashMap<>();
    /**
     * Scratch map reused by getEntries; it is cleared and refilled on each call.
     */
    private SparseArray<MissedEntry> latestByGroup = new SparseArray<>();
    private Prefs prefs;

    private MissedAlarmStore() {
        prefs = Prefs.open("miss_alarm");
        loadEntries();
    }

    public void addMissed(AlarmEntry alarmEntry, Context context) {
        if (alarmEntry == null || context == null) {
            return;
        }
        // Seconds and milliseconds are zeroed so the same alarm occurrence always yields the same
        // missedTime.
        Calendar eventTime = Calendar.getInstance();
        eventTime.set(Calendar.SECOND, 0);
        eventTime.set(Calendar.MILLISECOND, 0);
        eventTime.set(Calendar.YEAR, alarmEntry.year);
        eventTime.set(Calendar.MONTH, alarmEntry.month);
        eventTime.set(Calendar.DATE, alarmEntry.day);
        eventTime.set(Calendar.HOUR_OF_DAY, alarmEntry.hour);
        eventTime.set(Calendar.MINUTE, alarmEntry.minutes);
        long missedTime = eventTime.getTimeInMillis();


        // check if there is already missed alarm in cache
        String missEntryKey = alarmEntry.alarmType.getValue() + "#" + alarmEntry.alarmId;
        MissedEntry entry = entries.get(missEntryKey);
        // A repeat miss replaces the stored one only when it is later, so re-reporting an older
        // occurrence keeps the newest; the notification is refreshed either way.
        if (entry == null || missedTime > entry.missedTime) {
            entry = new MissedEntry(alarmEntry.alarmId, alarmEntry.getLabelOrDefault(context), alarmEntry.alarmType.getValue(), missedTime);
            entries.put(entry.group + "#" + entry.alarmId, entry);
            prefs.putString(entry.group + "#" + entry.alarmId, entry.toString());
        }
        updateNotification();
    }

    private void updateNotification() {
        // Listeners hear of the change before the notification is rebuilt; every argument passed
        // is empty.
        notifyListeners(null, 0, null);

        int count = getCount();
        Context context = MainApp.getInstance().getApplicationContext();
        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count > 0) {
            Intent notificationIntent = new Intent(context, MissedEventsActivity.class);
            notificationIntent.putExtra("click_entrance", "0");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT lets a reposted notification reuse the same PendingIntent with
            // fresh extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, R.id.notifi_miss, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createMissedChannel(context));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.normal_ic_notification_miss))
                    .setSmallIcon(R.drawable.normal_ic_notification_miss_small)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(String.format(context.getResources().getString(R.string.miss_alarm_title), count))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            Notification notif = builder.build();
            try {
                // set the lowest priority (PRIORITY_MIN) through reflection
                Field field = notif.getClass().getField("priority");
                field.setInt(notif, Notification.PRIORITY_MIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting under one fixed id replaces the previous notification, and the cancel below
            // removes it once nothing is left.
            mNotificationMgr.notify(763892, notif);
        } else {
            mNotificationMgr.cancel(763892);
        }
    }

    private void loadEntries() {
        Map<String, ?> entryMap = prefs.getPreferences().getAll();
        for (Map.Entry<String, ?> next : entryMap.entrySet()) {
            // Each stored value is cast to String in the MissedEntry format; the map key is
            // rebuilt from the parsed fields.
            MissedEntry entry = new MissedEntry((String) next.getValue());
            entries.put(entry.group + "#" + entry.alarmId, entry);
        }
    }

    /**
     * 未处理的事件数
     */
    public int getCount() {
        // Costs a full rebuild through getEntries, and counts a group of kind 1 once rather than
        // counting each of its entries.
        return getEntries().size();
    }

    public List<MissedEntry> getEntries() {
        List<MissedEntry> entryList = new ArrayList<>();
        latestByGroup.clear();
        for (Map.Entry<String, MissedEntry> next : entries.entrySet()) {
            MissedEntry missedEntry = next.getValue();
            // Entries whose group kind is 1 collapse to the latest one per group, and all other
            // kinds are listed individually. For example, two kind-1 entries in group 5 at times
            // 100 and 200 contribute only the one at 200.
            if (AlarmGroups.getGroupKind(missedEntry.group) != 1) {
                entryList.add(missedEntry);
            } else {
                MissedEntry lastEntry = latestByGroup.get(missedEntry.group);
                if (lastEntry == null || lastEntry.missedTime < missedEntry.missedTime) {
                    latestByGroup.put(missedEntry.group, missedEntry);
                }
            }
        }

        int size = latestByGroup.size();
        for (int i = 0; i < size; i++) {
            entryList.add(latestByGroup.valueAt(i));
        }

        // Oldest first, by ascending missedTime.
        Collections.sort(entryList, new Comparator<MissedEntry>() {
            @Override
            public int compare(MissedEntry o1, MissedEntry o2) {
                if (o1.missedTime > o2.missedTime) {
                    return 1;
                } else if (o1.missedTime == o2.missedTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return entryList;
    }

    /**
     * 清除全部
     */
    public void clearAll(){
        entries.clear();
        // commit writes synchronously, unlike the apply used by addMissed; the notification is
        // then cancelled because the count drops to zero.
        prefs.edit().clear().commit();
        updateNotification();
    }

    public class MissedEntry {
        public long alarmId;
        public String label;
        public int group;
        public long missedTime;

        public MissedEntry(long alarmId, String label, int group, long time) {
            this.alarmId = alarmId;
            this.label = label;
            this.group = group;
            this.missedTime = time;
        }

        /**
         * Parses the toString format "alarmId#label#group#missedTime"; any other number of parts
         * leaves the fields at their defaults (0 and null).
         */
        public MissedEntry(String value) {
            String[] infos = value.split("#");
            if (infos.length == 4) {
                alarmId = Long.parseLong(infos[0]);
                label = infos[1];
                group = Integer.parseInt(infos[2]);
                missedTime = Long.parseLong(infos[3]);
            }
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(alarmId).append("#").append(label).append("#")
                    .append(group).append("#").append(missedTime);

            return buffer.toString();
        }
    }
}
