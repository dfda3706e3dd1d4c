/*
 * Keeps an ongoing foreground notification that shows the soonest upcoming alarm firing. onCreate
 * subscribes the service to AlarmRepository, so every alarm add, edit or delete rebuilds the
 * notification through onItemsChanged, and each start command rebuilds it as well.
 * updateNotification drops the notification when the notification mode is anything but 0;
 * otherwise it asks findNextAlarm for the next firing. findNextAlarm scans every query of every
 * alarm for the smallest non-negative time until firing. onDestroy unsubscribes before leaving the
 * foreground, so a destroyed service gets no more change callbacks.
 */
package com.elmevik.alarmclock.framework.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.base.notification.NotificationRemoteViews;

import java.util.Calendar;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmEntry;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.ItemsBinder;
import unnamed.NotificationChannels;

/**
 * The app's long-running service; the system restarts it after it is killed. While the
 * notification setting is on it shows the ongoing notification with the next alarm and the
 * shortcuts into the app, and keeps it current as alarms change.
 */
public class MainService extends Service implements ItemsBinder {

    public static final int NOTIFICATION_ID = 4098;

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmRepository.getInstance().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotification();
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the notification back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AlarmRepository.getInstance().removeListener(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onItemsChanged(List items, int action, Object... args) {
        updateNotification();
    }

    private void updateNotification() {
        // Only mode 0 shows the notification, and any other value removes it, so switching the
        // setting off takes effect on the next start or alarm change.
        if (AlarmServiceManager.getInstance(this).getNotificationMode() != 0) {
            stopForeground(true);
            return;
        }
        NotificationRemoteViews views = new NotificationRemoteViews(this, findNextAlarm(), NOTIFICATION_ID);
        Notification notification = new NotificationCompat.Builder(this, NotificationChannels.createMainChannel(this))
                .setSmallIcon(R.drawable.normal_ic_notification_common)
                .setOngoing(true)
                .setContent(views)
                .build();
        // The same id is reused on each call, so each call replaces the shown notification instead
        // of adding another.
        startForeground(NOTIFICATION_ID, notification);
    }

    /** The next firing of any enabled alarm, or null when none will ring. */
    private AlarmEntry findNextAlarm() {
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(this, false);
        if (alarms == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        AlarmQuery next = null;
        long nextIn = Long.MAX_VALUE;
        for (Alarm alarm : alarms) {
            List<AlarmQuery> queries = alarm.getQueries();
            // getQueries builds a new list, so adding the trigger here does not change the alarm;
            // an alarm with no events is judged by its calendar schedule.
            if (queries.isEmpty() && alarm.getTrigger() != null) {
                queries.add(alarm.getTrigger());
            }
            for (AlarmQuery query : queries) {
                // A disabled query gets -1, which the test below rejects like a query that never
                // fires again.
                long in = query.isEnabled() ? query.timeUntil(now) : -1;
                // The strict comparison keeps the first of several queries that fire at the same
                // moment; for example, with one query due in 30 minutes and another in 10, the
                // second wins.
                if (in >= 0 && in < nextIn) {
                    next = query;
                    nextIn = in;
                }
            }
        }
        if (next == null) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        // The relative wait is turned back into a wall-clock time from the same now used in the
        // scan; for example, now 07:00 plus 10 minutes gives 07:10.
        time.setTimeInMillis(now + nextIn);
        AlarmEntry entry = new AlarmEntry(time, next);
        entry.label = next.getLabel();
        return entry;
    }
}
