/*
 * Loads the alarm list off the main thread for a loader, with hidden alarms removed and a default
 * alarm inserted. onStartLoading subscribes this loader to AlarmRepository and forces a load, and
 * onStopLoading unsubscribes it. While subscribed, a change notification with action 4 marks the
 * content changed so the list is loaded again. loadInBackground runs loadAlarms, which fetches
 * from the repository, swaps a null result for an empty list and then runs filterAlarms.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟列表的加载器，采用订阅监听的加载器
 */
public class AlarmListLoader extends AsyncTaskLoader<List<Alarm>> implements ItemsBinder<Alarm> {

    private Context context;

    @Override
    public List<Alarm> loadInBackground() {
        return loadAlarms();
    }

    public AlarmListLoader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 加载闹钟列表，返回一个闹钟对象的集合
     */
    public List<Alarm> loadAlarms() {
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(context, true);
        if (alarms == null) {
            alarms = new ArrayList<>();
        }
        return filterAlarms(alarms, context);
    }

    /**
     * 移除闹钟集合里隐藏的闹钟，并插入默认闹钟
     *
     * @param alarms  闹钟集合
     */
    public static List<Alarm> filterAlarms(List<Alarm> alarms, Context context) {
        // A null list is returned as is, with no default alarm added; loadAlarms never passes null
        // here.
        if (alarms == null) {
            return alarms;
        }

        List<Alarm> hiddenAlarms = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (alarm.isHidden()) {
                hiddenAlarms.add(alarm);
            }
        }
        // Hidden alarms are collected first and removed afterwards, so the list is not changed
        // while the loop above is iterating over it.
        alarms.removeAll(hiddenAlarms);
        insertDefaultAlarm(alarms);
        return alarms;
    }

    /**
     * 将默认闹钟插入到集合中（位置不超过 1）
     */
    public static void insertDefaultAlarm(List alarms) {
        // The default alarm goes second once there are two or more alarms, otherwise at the end:
        // an empty list puts it at 0, one alarm at 1, five alarms at 1.
        int insertIndex = alarms.size() <= 1 ? alarms.size() : 1;
        alarms.add(insertIndex, Alarm.defaultAlarm());
    }

    /**
     * 添加闹钟列表订阅监听器，并开始加载数据
     */
    @Override
    public void onStartLoading() {
        super.onStartLoading();
        AlarmRepository.getInstance().addListener(this);
        forceLoad();
    }

    /**
     * 移除闹钟列表订阅监听器，不在加载数据
     */
    @Override
    public void onStopLoading() {
        super.onStopLoading();
        AlarmRepository.getInstance().removeListener(this);
    }

    /**
     * 闹钟列表内容变化
     */
    @Override
    public void onItemsChanged(List<Alarm> list, int action, Object... args) {
        // Only action 4 triggers a reload; every other action is ignored.
        if (action == 4) {
            onContentChanged();
        }
    }
}
