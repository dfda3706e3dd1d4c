/*
 * Keeps one shared cache of alarms: stored alarms from AlarmDataStore and, when calendar sync is
 * on, calendar alarms from CalendarEventManager, all in alarmMap under ids issued in memory. Reads
 * call reloadAlarms first, which loads once and then reuses the cache unless forced. Add, edit and
 * delete run their work through DelayedTaskRunner.runAsync. They change the cache, the stored
 * events and the calendar, then build a sorted copy list and post it to listeners with an action
 * code: 1 add, 2 delete, 3 update, 4 for a general change with no list. LOCK guards reloading,
 * copying, saving and removal. Ids are not persistent: every reload resets the counter and gives
 * each alarm a new id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * notifyListeners is called here with a list or null, an action code and an alarm or null.
 */
public class AlarmRepository extends ListenerRegistry {
    /**
     * Set through double-checked locking in getInstance; volatile lets other threads see the fully
     * built instance.
     */
    private static volatile AlarmRepository instance = null;
    /**
     * Guards reload, copying, saving and removal; getInstance locks on the class instead, so the
     * two never contend.
     */
    private static final Object LOCK = new Object();

    /**
     * Last issued in-memory id; -1 means none has been issued since the last reset, so the next
     * one is 0.
     */
    private volatile int idCounter = -1;
    /**
     * Every loaded alarm, stored and calendar, keyed by in-memory id; null until the first
     * reloadAlarms, and the helpers treat null as not loaded.
     */
    private ConcurrentHashMap<Integer, Alarm> alarmMap;
    /**
     * Stored alarms only, the same objects the map held at load time; calendar alarms are never
     * added here.
     */
    private List<Alarm> alarmList = null;

    private AlarmDataStore alarmDataStore = null;
    private CalendarEventManager calendarHelper = null;
    private AlarmServiceManager alarmSettings = null;
    /**
     * prefs holds the global id counter; snoozePrefs holds one snooze count per entry id.
     */
    private SharedPreferences prefs, snoozePrefs;

    /**
     * Runs once through getInstance and needs MainApp.getContext() to be ready; registering an
     * AlarmActionHandler makes it a listener for every notification sent from here.
     */
    private AlarmRepository() {
        alarmDataStore = AlarmDataStore.getInstance();
        calendarHelper = CalendarEventManager.getInstance();
        alarmSettings = AlarmServiceManager.getInstance(MainApp.getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());

        snoozePrefs = MainApp.getContext().getSharedPreferences("key_alarm_snooze_times", Context.MODE_PRIVATE);
        addListener(new AlarmActionHandler());
    }

    public static AlarmRepository getInstance() {
        // The outer check skips locking once the instance exists; the inner check keeps two
        // threads from both constructing it.
        if (instance == null) {
            synchronized (AlarmRepository.class) {
                if (instance == null) {
                    instance = new AlarmRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Runs only once: the flag is set right after loadDefaultAlarms returns, before its queued
     * work stores the defaults, so a second call never loads them again.
     */
    public void ensureDefaultAlarms(Context context) {
        if (alarmSettings.isDefaultsLoaded() == true) {
            return;
        }

        loadDefaultAlarms(context);
        alarmSettings.setDefaultsLoaded();
    }

    /**
     * 刷新闹铃 赋予新的闹铃实例id，即内存中实例的唯一性
     *
     * @param context
     */
    public void refreshAlarms(Context context) {
        // A forced reload gives every alarm a new id, so ids that callers kept from before may now
        // name a different alarm or none.
        reloadAlarms(context, true);
        ensureDefaultAlarms(context);
        notifyChanged();
    }

    public void addAlarm(final Alarm alarm, final Context context) {
        // A calendar alarm with no events is dropped here. A stored one with no events
        // passes, but advanceAlarm then returns without storing it.
        if (alarm.events.size() <= 0 && alarm.isCalendarAlarm())
            return;

        // advanceAlarm stores a copy and writes the issued id back, so the caller's object gets
        // its id only after the task has run.
        DelayedTaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                if (alarm.events.size() > 0 || alarm.isCalendarAlarm()) {
                    advanceAlarm(alarm, context);
                    dispatchAddEvent(context, alarm);
                }
            }
        });
    }

    /**
     * saveAlarm changes nothing unless the alarm's id is already in the map, but the update
     * notification is sent either way.
     */
    public void editAlarm(final Alarm alarm, final Context context) {
        DelayedTaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                if (alarm.events.size() > 0 || alarm.isCalendarAlarm()) {
                    saveAlarm(alarm, context);
                    dispatchUpdateEvent(context, alarm);
                }
            }
        });
    }

    /**
     * The delete notification is sent even when removeAlarm finds nothing to remove.
     */
    public void deleteAlarm(final Alarm alarm, final Context context) {
        DelayedTaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                removeAlarm(alarm, context);
                dispatchDeleteEvent(context, alarm);
            }
        });
    }

    /**
     * Loads only if nothing is loaded yet, then returns the live stored-alarm list itself, not
     * copies, and without calendar alarms.
     */
    public List<Alarm> getAlarms(Context context) {
        reloadAlarms(context, false);

        return alarmList;
    }

    /**
     * Cancels the events of every calendar alarm and drops those entries from the map;
     * stored alarms stay. Cancelling runs later on a worker, so the map entry is gone
     * first.
     */
    private void removeCalendarAlarms(final Context context) {
        if (alarmMap == null) {
            return;
        }

        // Ids are collected during the scan and removed only after it ends.
        List<Integer> canceled = new ArrayList<Integer>();
        for (Map.Entry<Integer, Alarm> entry : alarmMap.entrySet()) {
            Alarm alarm = entry.getValue();
            if (alarm.isCalendarAlarm()) {
                for (final AlarmEvent event : alarm.events) {
                    DelayedTaskRunner.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            unscheduleEvent(event, context);
                        }
                    });
                }
                canceled.add(entry.getKey());
            }
        }

        for (Integer id : canceled) {
            removeAlarmFromMap(id);
        }
    }

    /**
     * Swaps all calendar alarms for the given ones. The incoming map keys are ignored and each
     * alarm gets a fresh id. Does nothing before the first load.
     */
    public void applyCalendarAlarms(Context context, Map<Long, Alarm> alarms) {
        if (alarmMap == null) {
            return;
        }

        removeCalendarAlarms(context);

        //update
        for (Map.Entry<Long, Alarm> entry : alarms.entrySet()) {
            final Alarm alarm = entry.getValue();
            // The id comes from the same counter as reloaded alarms, so it never clashes with any
            // id issued since the last reset.
            alarm.setId(nextId());
            putAlarm(alarm);

            // Calendar attachment for each event goes to DelayedTaskRunner.runAsync after the
            // alarm is already in the map.
            for (final AlarmEvent event : alarm.events){
                DelayedTaskRunner.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        event.attachCalendar(context);
                    }
                });

            }
        }

        notifyChanged();
    }

    /**
     * Returns the live map, or null before the first load; changes made through it bypass LOCK.
     */
    public ConcurrentHashMap<Integer, Alarm> getAlarmMap() {
        return alarmMap;
    }

    /**
     * Builds one alarm.copy() per map value under LOCK; returns null before the first load.
     */
    public List<Alarm> getAlarmCopies() {
        if (alarmMap == null) {
            return null;
        }

        synchronized (LOCK) {
            List<Alarm> alarms = new ArrayList<Alarm>();
            Iterator<Map.Entry<Integer, Alarm>> iterator = alarmMap.entrySet().iterator();
            if (iterator == null)
                return null;

            // An exception from any copy ends the loop, and the copies made so far are still used,
            // or null if there are none.
            try {
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Alarm> entry = iterator.next();
                    Alarm alarm = entry.getValue();
                    alarms.add(alarm.copy());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result is reported as null, so an empty map and an unloaded one look the
            // same to callers.
            if (alarms.isEmpty()) {
                return null;
            }

            return alarms;
        }
    }

    /**
     * With filterAndSort true, alarms whose first event is missing or already past are dropped and
     * the rest are ordered soonest first.
     */
    public List<Alarm> fetchAlarms(Context context, boolean filterAndSort) {
        reloadAlarms(context, false);

        List<Alarm> alarms = getAlarmCopies();
        if (alarms == null) {
            return null;
        }
        if (!filterAndSort) {
            return alarms;
        }
        return filterAndSortAlarms(alarms);
    }

    /**
     * Stored alarms are always included. A calendar alarm is kept when timeUntil(from) lies
     * in 0..range inclusive. For example, from 8:00 to 10:00 gives a range of 7,200,000 ms.
     */
    public List<Alarm> getAlarmsBetween(Calendar from, Calendar to) {
        List<Alarm> alarms = new ArrayList<Alarm>();

        List<Alarm> allAlarms = fetchAlarms(MainApp.getContext(), false);
        if (allAlarms == null) {
            return alarms;
        }

        long range = to.getTimeInMillis() - from.getTimeInMillis();
        for (Alarm alarm : allAlarms) {
            if (!alarm.isCalendarAlarm()) {
                alarms.add(alarm);
                continue;
            }

            long diff = alarm.getTrigger().timeUntil(from.getTimeInMillis());
            if (diff >= 0 && diff <= range) {
                alarms.add(alarm);
            }
        }

        return alarms;
    }

    /**
     * 表示当前最新的闹铃ID
     *
     * @return
     */
    public int getGlobalId() {
        // Kept in default SharedPreferences, apart from the in-memory idCounter; reads -1 until
        // the first increment.
        return prefs.getInt("intent.extra.alarm.global.id", -1);
    }

    /**
     * Reads, adds one and writes with commit, which writes at once; from the default -1 the first
     * call stores 0.
     */
    public void incrementGlobalId() {
        int oldId = prefs.getInt("intent.extra.alarm.global.id", -1);
        oldId++;
        prefs.edit().putInt("intent.extra.alarm.global.id", oldId).commit();
    }

    /**
     * Each entry id has its own key; an unknown entry reads 0, so the first call stores 1. apply
     * updates memory at once, so a read right after sees the new count.
     */
    public void incrementSnoozeTimes(final AlarmEntry entry) {
        int snoozeTimes = snoozePrefs.getInt("snooze_times_key_" + entry.id, 0) + 1;
        snoozePrefs.edit().putInt("snooze_times_key_" + entry.id, snoozeTimes).apply();
    }

    public int getSnoozeTimes(final AlarmEntry entry) {
        return snoozePrefs.getInt("snooze_times_key_" + entry.id, 0);
    }

    /**
     * With the key removed, getSnoozeTimes falls back to 0.
     */
    public void clearSnoozeTimes(final AlarmEntry entry) {
        snoozePrefs.edit().remove("snooze_times_key_" + entry.id).apply();
    }

    /**
     * 注册Alarm 并且提前安排日历闹铃事件
     * 返回false
     *
     * @param alarm
     * @return
     */
    private boolean advanceAlarm(Alarm alarm, Context context) {
        if (context == null) {
            return false;
        }

        // Starting from the original means that if the copy fails, the caller's own object is
        // stored and changed below.
        Alarm alarmCopy = alarm;
        try {
            alarmCopy = alarm.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (alarmCopy == null) {
            return false;
        }

        // A stored alarm is saved only when it is new, with id -1 and at least one event; one that
        // already has an id passes through unchanged.
        if (!alarmCopy.isCalendarAlarm()) {
            //ordinary
            if (alarmCopy.getEventList() == null || alarmCopy.getEventList().isEmpty()) {
                return false;
            }

            if (alarmCopy.getId() == -1) {
                alarmCopy.setId(nextId());

                for (AlarmEvent event : alarmCopy.getEventList()) {
                    // Each event row is written first, and events whose trigger is calendar-based
                    // are also attached to the calendar.
                    AlarmDataStore.saveEvent(context.getContentResolver(), event);
                    if (event.trigger.isCalendarEvent()) {
                        event.attachCalendar(context);
                    }
                }

                // The copy, not the caller's object, goes into both the map and alarmList; only
                // the id is written back.
                putAlarm(alarmCopy);
                if (alarmList != null) {
                    alarmList.add(alarmCopy);
                }

                //set id back to alarm
                alarm.setId(alarmCopy.getId());
            }

            // Every path of this method returns false.
            return false;
        }

        //calendarAlarm
        long eventId = calendarHelper.addEvent(alarmCopy.getTrigger());
        // A negative id from addEvent stops the method here, before an id is issued or the map
        // changes.
        if (eventId < 0) {
            return false;
        }
        // Every event trigger and the alarm's own trigger carry the new calendar event id, which
        // saveAlarm later uses to delete the old calendar rows.
        for (AlarmEvent event : alarmCopy.events) {
            AlarmTrigger trigger = (AlarmTrigger) event.trigger;
            trigger.setCalendarEventId(eventId);
        }
        alarmCopy.getTrigger().setCalendarEventId(eventId);

        // Calendar alarms get an id only if they lack one, and they go into the map but never into
        // alarmList.
        ensureAlarmId(alarmCopy);
        putAlarm(alarmCopy);
        calendarHelper.syncEvents(context, alarmCopy);

        //set id back to alarm
        alarm.setId(alarmCopy.getId());
        return false;
    }

    private void ensureAlarmId(Alarm alarm) {
        if (alarm == null) {
            return;
        }

        if (alarm.getId() == -1) {
            alarm.setId(nextId());
        }
    }

    /**
     * 加载默认的闹铃
     */
    private void loadDefaultAlarms(final Context context) {
        // Both default groups are loaded and each trigger is set disabled before anything is
        // stored.
        final List<AlarmEvent> first = AlarmQuery.queryGroup(context, AlarmGroups.GROUP_FIRST);
        for (AlarmEvent event : first) {
            event.trigger.setEnabled(false);
        }
        // advanceAlarm stores this alarm only if the new Alarm's id is -1.
        final Alarm alarm1 = new Alarm(first);

        final List<AlarmEvent> second = AlarmQuery.queryGroup(context, AlarmGroups.GROUP_SECOND);
        for (AlarmEvent event : second) {
            event.trigger.setEnabled(false);
        }
        final Alarm alarm2 = new Alarm(second);

        // Both defaults are advanced in one task, so the code-4 notification comes after both are
        // stored.
        DelayedTaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                advanceAlarm(alarm1, context);
                advanceAlarm(alarm2, context);
                notifyChanged();
            }
        });
    }

    /**
     * Code 4 carries no list and no alarm, so listeners get only the fact that something changed.
     */
    public void notifyChanged() {
        DelayedTaskRunner.runLater(new Runnable() {
            @Override
            public void run() {
                notifyListeners(null, 4, null);
            }
        });
    }

    private void dispatchAddEvent(final Context context, final Alarm alarm) {
        // The sorted copy list is built before posting, so listeners get a snapshot taken right
        // after the change; code 1 marks an add.
        final List<Alarm> sortedAlarms = fetchAlarms(context, true);
        DelayedTaskRunner.runLater(new Runnable() {
            @Override
            public void run() {
                notifyListeners(sortedAlarms, 1, alarm);
            }
        });
    }

    private void dispatchDeleteEvent(final Context context, final Alarm alarm) {
        // Same snapshot step as the add dispatch; code 2 marks a delete.
        final List<Alarm> sortedAlarms = fetchAlarms(context, true);
        DelayedTaskRunner.runLater(new Runnable() {
            @Override
            public void run() {
                notifyListeners(sortedAlarms, 2, alarm);
            }
        });
    }

    private void dispatchUpdateEvent(final Context context, final Alarm alarm) {
        // Same snapshot step; code 3 marks an update.
        final List<Alarm> sortedAlarms = fetchAlarms(context, true);
        DelayedTaskRunner.runLater(new Runnable() {
            @Override
            public void run() {
                notifyListeners(sortedAlarms, 3, alarm);
            }
        });
    }

    /**
     * 删除与之关联的所有Event
     *
     * @param alarm
     * @return
     */
    private boolean removeAlarm(Alarm alarm, Context context) {
        if (context == null) {
            return false;
        }

        synchronized (LOCK) {
            // Only an alarm whose id is present in the current map is removed.
            if (alarm == null || alarm.getId() == -1 || !alarmMap.containsKey(alarm.getId())) {
                return false;
            }

            if (!alarm.isCalendarAlarm()) {
                // A stored alarm with no events is left in both the map and the list.
                if (alarm.getEventList() != null && !alarm.getEventList().isEmpty()) {
                    for (AlarmEvent event : alarm.getEventList()) {
                        // Each event is cancelled and its stored row deleted before the alarm
                        // leaves the map.
                        removeEvent(event, context);
                    }

                    removeAlarmFromMap(alarm.getId());

                    // The list entry is found by id because it may be a different object from the
                    // argument.
                    if (alarmList != null) {
                        Alarm dupl = null;
                        for (Alarm alm : alarmList) {
                            if (alm.getId() == alarm.getId()) {
                                dupl = alm;
                                break;
                            }
                        }
                        if (dupl != null) {
                            alarmList.remove(dupl);
                        }
                    }
                }

                return false;
            }

            //calendar alarm events
            for (AlarmEvent event : alarm.events) {
                // Calendar alarm events are only cancelled here; no stored event rows are deleted
                // for them.
                unscheduleEvent(event, context);
            }

            removeAlarmFromMap(alarm.getId());
            // -1 removes the whole event with its reminders from the calendar.
            calendarHelper.deleteEvent(alarm, -1);
        }
        return false;
    }

    /**
     * Does nothing before the first load; an alarm with the same id replaces the one already
     * there.
     */
    private void putAlarm(Alarm alarm) {
        if (alarmMap == null) {
            return;
        }
        alarmMap.put(alarm.getId(), alarm);
    }

    private void removeAlarmFromMap(int id) {
        if (alarmMap == null) {
            return;
        }
        alarmMap.remove(id);
    }

    private void removeEvent(AlarmEvent event, Context context) {
        unscheduleEvent(event, context);
        // Cancels first, then deletes the stored row of the event's table.
        AlarmDataStore.deleteAlert(context.getContentResolver(), event.trigger.getId(), event.trigger.getContentUri());
    }

    private void unscheduleEvent(AlarmEvent event, Context context) {
        // Cancelling is keyed by the trigger's event id together with its group name.
        AlarmActionHandler.cancel(context, event.trigger.getEventId(), event.trigger.getGroup().getName());
    }

    /**
     * 保存Alarm 根据Alarm的id字段是否为-1 如果不是 表示之前添加过 现在需要编辑
     *
     * @param alarm
     */
    private boolean saveAlarm(Alarm alarm, Context context) {
        if (context == null) {
            return false;
        }

        // As in advanceAlarm, if the copy fails, the caller's object is used instead.
        Alarm alarmCopy = alarm;
        try {
            alarmCopy = alarm.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        synchronized (LOCK) {
            // An edit needs an id issued in the current load that is still present in the map.
            if (alarmCopy == null || alarmCopy.getId() == -1) {
                return false;
            }

            if (!alarmMap.containsKey(alarmCopy.getId())) {
                return false;
            }

            Alarm existingAlarm = alarmMap.get(alarmCopy.getId());
            // The branch is chosen by the alarm already in the map, not by the incoming one.
            if (!existingAlarm.isCalendarAlarm()) {
                //普通闹铃 先取消之前注册的闹铃
                for (AlarmEvent event : existingAlarm.getEventList()) {
                    // Old events are removed completely, rows included, and the new ones are saved
                    // afresh.
                    removeEvent(event, context);
                }

                if (alarmCopy.getEventList() == null || alarmCopy.getEventList().isEmpty()) {
                    // An edit that leaves a stored alarm with no events removes it from the map.
                    removeAlarmFromMap(alarmCopy.getId());
                    return false;
                }

                for (AlarmEvent event : alarmCopy.getEventList()) {
                    AlarmDataStore.saveEvent(context.getContentResolver(), event);
                    if (event.trigger.isCalendarEvent()) {
                        event.attachCalendar(context);
                    }
                }

                putAlarm(alarmCopy);

                //不断更新列表中的值
                if (alarmList != null) {
                    // The list entry with the same id is replaced by the copy, so the list keeps
                    // one entry per id.
                    Alarm dupl = null;
                    for (Alarm alm : alarmList) {
                        if (alm.getId() == alarmCopy.getId()) {
                            dupl = alm;
                            break;
                        }
                    }
                    if (dupl != null) {
                        alarmList.remove(dupl);
                    }

                    alarmList.add(alarmCopy);
                }
            } else {
                // Calendar alarms are compared by toString; if they are equal nothing changes, yet
                // true is still returned.
                if (!alarmCopy.toString().equals(existingAlarm.toString())) {
                    //处理为新的事件 先取消之前的 再添加新的
                    for (AlarmEvent event : existingAlarm.events) {
                        unscheduleEvent(event, context);
                    }

                    //删除日历中的事件
                    String where = "event_id=" + existingAlarm.getTrigger().getCalendarEventId();
                    // Rows are deleted by the old trigger's event id before the new trigger's
                    // event is updated.
                    calendarHelper.deleteEvents(where);

                    //日历中插入新的事件
                    calendarHelper.updateEvent(alarmCopy.getTrigger());
                    putAlarm(alarmCopy);
                    calendarHelper.syncEvents(context, alarmCopy);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 重新从数据库中加载
     *
     * @param forceRefresh 是否为强制刷新 如果为强制刷新则从数据库中直接读取Alarm
     */
    private void reloadAlarms(Context context, boolean forceRefresh) {
        // Without force, any earlier load is reused even if the store has changed since.
        if (!forceRefresh && alarmMap != null) {
            return;
        }

        synchronized (LOCK) {
            //先恢复ID值
            resetId();

            //clear and reload
            List<Alarm> alarms = alarmDataStore.loadAlarms(context);
            //重新赋予ID值 确保全局唯一
            ConcurrentHashMap<Integer, Alarm> map = new ConcurrentHashMap<Integer, Alarm>();
            // Ids restart at 0: three stored alarms get 0, 1 and 2, and the first calendar alarm
            // then gets 3.
            for (Alarm alarm : alarms) {
                alarm.setId(nextId());
                map.put(alarm.getId(), alarm);
            }
            // The list shares these Alarm objects with the map.
            alarmList = alarms;

            // With calendar sync off, or when reloadEvents returns null, the map holds stored
            // alarms only.
            if (!alarmSettings.isCalendarSyncEnabled()) {
                alarmMap = map;
                return;
            }

            Map<Long, Alarm> calendarAlarms = calendarHelper.reloadEvents(context);
            if (calendarAlarms == null) {
                alarmMap = map;
                return;
            }

            for (Map.Entry<Long, Alarm> entry : calendarAlarms.entrySet()) {
                Alarm alarm = entry.getValue();
                //赋予唯一ID值
                alarm.setId(nextId());
                map.put(alarm.getId(), alarm);

                // Calendar attachment runs inline here, under LOCK, unlike in applyCalendarAlarms.
                for (AlarmEvent event : alarm.events) {
                    event.attachCalendar(context);
                }
            }

            // The new map replaces the old one only at the end, so readers keep seeing the old map
            // until the swap.
            alarmMap = map;
        }
    }

    /**
     * Removes and reorders items in the list it is given; fetchAlarms passes it a fresh list of
     * copies.
     */
    private List<Alarm> filterAndSortAlarms(List<Alarm> alarms) {
        if (alarms == null || alarms.isEmpty()) {
            return alarms;
        }

        List<Alarm> invalidAlarms = new ArrayList<Alarm>();
        // Taken once, so the filtering and every comparison use the same instant.
        final long now = System.currentTimeMillis();
        for (Alarm alarm : alarms) {
            AlarmEvent firstEvent = alarm.getFirstEvent();
            // An alarm is dropped if it has no first event or the time until that event is
            // negative.
            if (firstEvent == null || firstEvent.trigger.timeUntil(now) < 0) {
                invalidAlarms.add(alarm);
            }
        }

        alarms.removeAll(invalidAlarms);

        // Sort the list
        Collections.sort(alarms, new Comparator() {

            // Passes the raw Comparator call on to the typed overload below.
            @Override
            public int compare(Object lhs, Object rhs) {
                return compare((Alarm) lhs, (Alarm) rhs);
            }

            public int compare(Alarm alarm1, Alarm alarm2) {
                AlarmEvent event1 = alarm1.getFirstEvent();
                AlarmEvent event2 = alarm2.getFirstEvent();
                // Alarms with no first event sort last: (null, x) gives 1 and (x, null) gives -1.
                if (event1 == null || event2 == null) {
                    // Alarm without events sorts last... other alarm sorts first
                    if (event1 == null && event2 == null) {
                        return 0;
                    }
                    if (event1 == null) {
                        return 1;
                    }
                    return -1;
                }

                // Ascending by time until the first event, so an alarm due in 60,000 ms comes
                // before one due in 300,000 ms; comparing with > and == avoids the overflow a
                // subtraction could cause.
                long time1 = event1.trigger.timeUntil(now);
                long time2 = event2.trigger.timeUntil(now);
                if (time1 > time2) {
                    return 1;
                } else if (time1 == time2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        return alarms;
    }

    /**
     * 返回当前Id值
     *
     * @return
     */
    private int nextId() {
        // Pre-increment, so the first call after resetId returns 0.
        return ++idCounter;
    }

    /**
     * Called only from reloadAlarms, under LOCK, before fresh ids are issued.
     */
    private void resetId() {
        idCounter = -1;
    }
}
