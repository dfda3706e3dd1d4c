/*
 * Tracks whether the device is charging and whether its battery is low, and passes power and
 * battery broadcasts on to registered listeners. refreshStatus must run first. It registers the
 * broadcast receiver and reads the sticky battery intent to seed the charging flag and the first
 * low/okay state. After that, the receiver's four actions update the shared fields. Plugging in
 * inside the configured time window may also start the screen saver or BsToastActivity before
 * listeners are told.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.BsToastActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:获取电池电量、充电状态监听类
 */
public class BatteryMonitor {
    /**
     * Lazily created singleton; getInstance creates it while holding a lock on the interned string
     * literal.
     */
    private static BatteryMonitor INSTANCE;

    /**
     * Stays -1 until refreshStatus first computes it, then holds 1 for low and 2 for okay;
     * isLowBattery tests for 1.
     */
    private int     batteryState = -1;
    private boolean charging     = false;//判断设备是否是充电状态BatteryMonitor.isCharging

    private int                status;
    private BroadcastReceiver  receiver;
    /**
     * Kept in registration order. A listener must not add or remove listeners from inside a
     * callback, or the for-each loops below throw ConcurrentModificationException.
     */
    private List<BatteryListener> listeners = new ArrayList<BatteryListener>();

    private  BatteryMonitor() {
    }

    public static BatteryMonitor getInstance() {
        synchronized ("BatteryMonitor") {
            if (INSTANCE == null) {
                INSTANCE = new BatteryMonitor();
            }
        }
        return INSTANCE;
    }

    public void refreshStatus() {
        // Runs on every call and registers the same receiver object again for the four power and
        // battery actions.
        registerPowerReceiver();

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent batteryStatus = MainApp.getInstance().getApplicationContext().registerReceiver(null, batteryFilter);
        if (batteryStatus == null) {
            return;
        }
        status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery that is still plugged in counts as charging.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        // Only the first successful refresh sets the state; after that, only the low/okay
        // broadcasts change it.
        if (batteryState == -1) {
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // level is a float, so the percentage keeps its fraction. Level 14 of scale 100 gives
            // 14.0, below 15, so the state is 1; level 30 of scale 200 gives 15.0, so the state is
            // 2.
            batteryState = (level * 100 / scale) >= 15.0F ? 2 : 1;
        }
    }

    public void addListener(BatteryListener listener) {
        if (listener == null) {
            return;
        }
        // contains uses equals, so an equal listener is never added twice.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(BatteryListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    private void registerPowerReceiver() {
        if (receiver == null) {
            // Created once and reused, so every later registration passes this same instance.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        onPowerConnected();
                    } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                        onPowerDisconnected();
                    } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                        onBatteryLow();
                    } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                        onBatteryOkay();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        MainApp.getInstance().getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * 是否低电量
     */
    public boolean isLowBattery() {
        return batteryState == 1;
    }

    /**
     * 当充电器插入时，执行(改变状态)
     */
    private void onPowerConnected() {
        AlarmServiceManager manager = AlarmServiceManager.getInstance(MainApp.getInstance().getApplicationContext());
        int startTime = manager.getStartTime();
        int endTime = manager.getEndTime();
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight in the same unit as the start and end times; for example, 22:30
        // gives 1350.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A window such as 1320..420 (22:00 to 07:00) wraps past midnight: from startTime up to
        // midnight or from midnight up to endTime. A window such as 480..1200 stays within the day.
        if (startTime <= endTime ? (startTime <= now && now <= endTime)
                : ((startTime <= now && now <= (24 * 60))
                || (0 <= now && now <= endTime))) {
            //设置了自动开启桌面计时，才弹出桌面计时界面
            if (manager.isAutoScreenSaver()) {
                IntentBuilder.startScreenSaver(MainApp.getInstance().getApplicationContext(), "auto");
            } else if (manager.getShownCount() < 2) {
                // The saved year and day of year are written just before the prompt is shown. Zero
                // or negative values mean nothing is saved, and the prompt may show now.
                int savedYear = manager.getSavedYear();
                int savedDay = manager.getSavedDay();
                Calendar showAgainAfter = null;
                if (savedYear > 0 && savedDay > 0) {
                    showAgainAfter = Calendar.getInstance();
                    showAgainAfter.set(Calendar.YEAR, savedYear);
                    showAgainAfter.set(Calendar.DAY_OF_YEAR, savedDay);
                    // Keeps the current time of day, so the comparison below works by whole days.
                    // A saved day 100 yields 102, and the prompt can show again from day 102 on.
                    showAgainAfter.add(Calendar.DAY_OF_YEAR, 2);
                }

                Calendar nowCalendar = Calendar.getInstance();
                // The extra millisecond makes an instant exactly equal to showAgainAfter count as after it.
                nowCalendar.add(Calendar.MILLISECOND, 1);
                //更新保存时间为现在,避免刚弹出后保存日期并再次次日弹出
                if (showAgainAfter == null || nowCalendar.after(showAgainAfter)) {
                    //显示出来
                    manager.resetShownCount();
                    // Stored before showing, so the next check measures two days from this
                    // showing.
                    manager.setSavedYear(nowCalendar.get(Calendar.YEAR));
                    manager.setSavedDay(nowCalendar.get(Calendar.DAY_OF_YEAR));
                    BsToastActivity.start(MainApp.getInstance().getApplicationContext());
                }
            }

        }

        // Set whether or not the time window matched.
        charging = true;

        if (listeners.isEmpty()) {
            return;
        }

        // Listeners run after the flag changes, so isCharging already returns true inside the
        // callbacks.
        for (BatteryListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onPowerConnected();
        }
    }

    /**
     * 当充电器拔出时，执行（改变状态）
     */
    private void onPowerDisconnected() {
        charging = false;

        if (listeners.isEmpty()) {
            return;
        }

        for (BatteryListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onPowerDisconnected();
        }
    }

    /**
     * 当低电量时，执行（改变状态）
     */
    private void onBatteryLow() {
        // After the first refresh, only this broadcast and onBatteryOkay change the state.
        batteryState = 1;

        if (listeners.isEmpty()) {
            return;
        }

        for (BatteryListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onLowBattery();
        }
    }

    /**
     * 当电量恢复正常时，执行（改变状态）
     */
    private void onBatteryOkay() {
        batteryState = 2;

        if (listeners.isEmpty()) {
            return;
        }

        for (BatteryListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onBatteryOkay();
        }
    }

    public interface BatteryListener {
        void onPowerConnected();

        void onPowerDisconnected();

        void onLowBattery();

        void onBatteryOkay();
    }

}
