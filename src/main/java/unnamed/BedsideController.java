/*
 * Drives a bedside clock screen for an activity, which must forward its lifecycle calls, back
 * press, permission results and configuration changes here. start binds the views and arms the
 * close timer. onStartPage registers the time, battery and flashlight broadcasts, and onStopPage
 * removes them, guarded by started. Time ticks, battery broadcasts and BatteryMonitor callbacks
 * all write the shared fields charging and batteryLevel and redraw from them. Touches, scrolls and
 * double taps from the root DigitalClockView reset the close timer, set the window brightness or
 * cycle the colour. One main-thread Handler carries both the close runnable and the toast-fade
 * runnable.
 */
package unnamed;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.plugin.DigitalClockView;
import com.elmevik.alarmclock.framework.views.plugin.DigitalTimeView;
import com.elmevik.alarmclock.framework.views.widget.ToastBar;

import java.util.Calendar;
import java.util.List;

/**
 * The bedside clock screen: a flip clock kept on the current time, the battery and the next
 * alarm, a flashlight and a colour button. Sliding up or down sets the screen brightness, a double
 * tap changes the colour. The screen closes on back, and by itself after the charge duration while
 * charging or the bedside duration otherwise.
 */
public class BedsideController implements DigitalClockView.DigitalClockListener,
        BatteryMonitor.BatteryListener, View.OnClickListener {
    /**
     * Request code sent with the camera permission request and checked in handlePermissionResult,
     * so a flashlight toggle follows only this request's grant.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Colours cycled by the double tap and the colour button; colorIndex indexes this array and
     * wraps with modulo, so its length sets the cycle.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF66BB6A, 0xFFFFB300, 0xFFEF5350, 0xFF42A5F5};

    private final Activity activity;
    /**
     * Main-looper handler shared by the close and fade runnables, so both run on the UI thread and
     * onDestroyPage can clear them together.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private DigitalTimeView timeView;
    private TextView batteryText;
    private TextView alarmText;
    private TextView toastText;
    private ToastBar toastBar;
    private View flashlightButton;
    private ValueAnimator toastFade;

    private int colorIndex = 0;
    /**
     * -1 means no battery reading yet; updateBattery then shows empty text instead of a
     * percentage.
     */
    private int batteryLevel = -1;
    /**
     * Picks the duration scheduleClose uses and the battery string shown; set from the start
     * snapshot, readBattery and the power callbacks.
     */
    private boolean charging = false;
    /**
     * -1 until the first scroll, which seeds it from the window or 0.5; afterwards it holds the
     * last brightness set, in 0.01..1.
     */
    private float brightness = -1f;
    /**
     * True between onStartPage and onStopPage; keeps onStopPage from unregistering receivers that
     * were never registered, which would throw.
     */
    private boolean started = false;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Time ticks arrive once a minute; true lets the clock animate the change, and the
            // next alarm is read again because its shown weekday and time may now differ.
            updateTime(true);
            updateNextAlarm();
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readBattery(intent);
        }
    };

    /** The flashlight notification's Close turns the torch off: the button follows. */
    private final BroadcastReceiver flashlightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFlashlight();
        }
    };

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            fadeToast();
        }
    };

    public BedsideController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // Keeps the screen on, shows it above the lock screen and hides the status bar, so the
        // clock stays visible at the bedside.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        // charging must be known before handleIntent, since scheduleClose picks the charge or
        // bedside duration from it.
        charging = BatteryMonitor.getInstance().isCharging();
        handleIntent(activity.getIntent());
    }

    /**
     * Logs how the screen was opened and counts its duration anew.
     */
    public void handleIntent(Intent intent) {
        // A null intent logs a null entrance rather than failing; each call then restarts the
        // close count and shows the hint toast.
        EventTracker.logBedsideShown(intent == null ? null : intent.getStringExtra("click_entrance"));
        scheduleClose();
        showToast(activity.getString(R.string.bedside_hint));
    }

    /**
     * The activity has set the layout again; binds the new views to the current state.
     */
    public void onConfigChanged() {
        // State kept in fields (colour, battery level, charging) survives the layout change, since
        // bindViews redraws the new views from it.
        bindViews();
    }

    private void bindViews() {
        // The root layout must be a DigitalClockView: it delivers the touch, scroll and double-tap
        // callbacks to this controller.
        rootView = activity.findViewById(R.id.layout_bedside_root);
        ((DigitalClockView) rootView).setListener(this);
        timeView = (DigitalTimeView) activity.findViewById(R.id.bedside_time);
        batteryText = (TextView) activity.findViewById(R.id.tv_bedside_battery);
        alarmText = (TextView) activity.findViewById(R.id.tv_bedside_alarm);
        toastBar = (ToastBar) activity.findViewById(R.id.bedside_toast);
        toastText = (TextView) activity.findViewById(R.id.tv_bedside_toast);
        flashlightButton = activity.findViewById(R.id.btn_bedside_flashlight);
        flashlightButton.setOnClickListener(this);
        activity.findViewById(R.id.btn_bedside_color).setOnClickListener(this);
        // Starts the toast bar at alpha 1, the value onPausePage also restores; showToast sets 0
        // when a toast appears.
        toastBar.setToastAlpha(1f);

        // The views must be bound above before these calls, since each writes to them; applyColor
        // itself also calls updateBattery.
        applyColor();
        updateTime(false);
        updateBattery();
        updateNextAlarm();
        updateFlashlight();
    }

    public void onStartPage() {
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // TIME_TICK only reaches receivers registered in code, so the clock advances only while
        // the page is started.
        activity.registerReceiver(timeReceiver, timeFilter);
        activity.registerReceiver(flashlightReceiver, new IntentFilter("action_cm_notification_close_flashlight"));
        // ACTION_BATTERY_CHANGED is sticky: registering returns the last broadcast at once, giving
        // a first reading without waiting for a change; null when none is stored.
        Intent battery = activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            readBattery(battery);
        }
        BatteryMonitor.getInstance().addListener(this);
        started = true;
        // Catches up on minutes and alarm edits missed while the page was stopped.
        updateTime(false);
        updateNextAlarm();
    }

    public void onRestartPage() {
        // Returning to the page counts the close time from now again.
        scheduleClose();
    }

    public void onResumePage() {
        // The torch may have been switched elsewhere while paused, so the button state is read
        // again.
        updateFlashlight();
    }

    public void onPausePage() {
        // Drops a pending or running fade and restores alpha 1 so the toast bar does not stay
        // mid-fade while the page is hidden.
        handler.removeCallbacks(fadeRunnable);
        if (toastFade != null) {
            toastFade.cancel();
        }
        toastBar.setToastAlpha(1f);
    }

    public void onStopPage() {
        if (started) {
            activity.unregisterReceiver(timeReceiver);
            activity.unregisterReceiver(flashlightReceiver);
            activity.unregisterReceiver(batteryReceiver);
            BatteryMonitor.getInstance().removeListener(this);
            started = false;
        }
    }

    public void onDestroyPage() {
        // null removes every pending runnable and message of this handler, so a queued close
        // cannot call finish, nor a fade touch views, after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public void onBack() {
        close();
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, matching the single permission onClick requests; an
        // empty array, as from a cancelled request, does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleFlashlight();
        }
    }

    private void close() {
        EventTracker.logBedsideClose();
        activity.finish();
    }

    /**
     * Counts the close time from now: the charge duration while charging, the bedside duration
     * otherwise, in minutes; 0 or less keeps the screen open.
     */
    private void scheduleClose() {
        // Removing first leaves at most one close pending, so each call restarts the count instead
        // of adding a second one.
        handler.removeCallbacks(closeRunnable);
        AlarmServiceManager settings = AlarmServiceManager.getInstance(activity);
        int minutes = charging ? settings.getChargeDuration() : settings.getBedsideDuration();
        if (minutes > 0) {
            // Long multiplication avoids int overflow; 30 minutes gives 1,800,000 ms.
            handler.postDelayed(closeRunnable, minutes * 60000L);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bedside_flashlight) {
            EventTracker.logBedsideFlashlightClick();
            // Without the camera permission the request goes out and the toggle waits for
            // handlePermissionResult.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                toggleFlashlight();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else if (v.getId() == R.id.btn_bedside_color) {
            EventTracker.logBedsideColorClick();
            nextColor();
        }
    }

    private void toggleFlashlight() {
        FlashlightController.getInstance(activity.getApplicationContext()).toggle();
        // Reads the torch state back instead of flipping the button, so the button matches the
        // controller even if the toggle did nothing.
        updateFlashlight();
    }

    private void updateFlashlight() {
        flashlightButton.setSelected(FlashlightController.getInstance(activity.getApplicationContext()).isTorchOn());
    }

    private void nextColor() {
        // Wraps to the first colour after the last: with five colours, index 4 goes to 0.
        colorIndex = (colorIndex + 1) % COLORS.length;
        applyColor();
    }

    private void applyColor() {
        int color = COLORS[colorIndex];
        timeView.setNumColor(color);
        alarmText.setTextColor(color);
        toastText.setTextColor(color);
        // The battery text takes the clock colour too unless it shows the low-battery colour, so
        // it is redrawn here.
        updateBattery();
    }

    private void updateTime(boolean animate) {
        Calendar calendar = Calendar.getInstance();
        int hour;
        if (TimeUtils.is24HourFormat(activity)) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // Calendar.HOUR is 0 for the twelve o'clock hour, so 12-hour mode shows 12 instead:
            // 00:30 shows as 12:30.
            hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
        }
        timeView.setTime(hour, calendar.get(Calendar.MINUTE), animate);
    }

    private void readBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Missing extras default to -1, and then the last known level is kept. Level 45 of scale
        // 50 gives 90 percent.
        if (level >= 0 && scale > 0) {
            batteryLevel = level * 100 / scale;
        }
        // A full battery still on the charger counts as charging.
        boolean nowCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        // Only a change restarts the close timer, since the duration depends on charging; repeated
        // battery broadcasts leave it running.
        if (nowCharging != charging) {
            charging = nowCharging;
            scheduleClose();
        }
        updateBattery();
    }

    private void updateBattery() {
        if (batteryLevel < 0) {
            batteryText.setText("");
            return;
        }
        batteryText.setText(activity.getString(charging ? R.string.bedside_battery_charging : R.string.bedside_battery, batteryLevel));
        // The low-battery colour applies only when not charging; otherwise the text uses the
        // current clock colour.
        batteryText.setTextColor(BatteryMonitor.getInstance().isLowBattery() && !charging
                ? activity.getResources().getColor(R.color.bedside_battery_low) : COLORS[colorIndex]);
    }

    private void updateNextAlarm() {
        Calendar next = nextAlarmTime();
        if (next == null) {
            alarmText.setText(R.string.bedside_no_alarm);
        } else {
            alarmText.setText(activity.getString(R.string.bedside_next_alarm,
                    TimeUtils.formatWeekday(activity, next) + " " + TimeUtils.formatTime(activity, next)));
        }
    }

    /**
     * The soonest time of the stored alarms that are on, or null when none is due.
     */
    private Calendar nextAlarmTime() {
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(activity.getApplicationContext(), true);
        if (alarms == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Walks the list in its fetched order and returns at the first alarm whose first event is
        // enabled; later alarms are not compared.
        for (Alarm alarm : alarms) {
            AlarmEvent event = alarm.getFirstEvent();
            if (event != null && event.query.isEnabled()) {
                Calendar next = Calendar.getInstance();
                // timeUntil gives the milliseconds from now to the event's next trigger, so adding
                // it to now yields the absolute time.
                next.setTimeInMillis(now + event.trigger.timeUntil(now));
                return next;
            }
        }
        return null;
    }

    private void showToast(String text) {
        // A new toast cancels any pending or running fade, so the fade starts over for the new
        // text.
        handler.removeCallbacks(fadeRunnable);
        if (toastFade != null) {
            toastFade.cancel();
        }
        toastText.setText(text);
        // Alpha 0 is the value the fade animator starts from; the fade begins 3 s later unless
        // another toast or a touch reschedules it.
        toastBar.setToastAlpha(0f);
        handler.postDelayed(fadeRunnable, 3000);
    }

    private void fadeToast() {
        // Drops a pending post, since an immediate call such as onScrollEnd would otherwise fade a
        // second time later.
        handler.removeCallbacks(fadeRunnable);
        // The animator is made once and reused; it runs from 0 to 1 over 600 ms and writes each
        // value to the toast bar.
        if (toastFade == null) {
            toastFade = ValueAnimator.ofFloat(0f, 1f);
            toastFade.setDuration(600);
            toastFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    toastBar.setToastAlpha((Float) animation.getAnimatedValue());
                }
            });
        }
        // A running fade is left to finish rather than restarted.
        if (!toastFade.isRunning()) {
            toastFade.start();
        }
    }

    @Override
    public void onTouchStart() {
        // Any touch restarts the close count.
        scheduleClose();
    }

    @Override
    public void onTouchEnd() {
        handler.removeCallbacks(fadeRunnable);
        // After a touch the toast fades 1 s later instead of the 3 s showToast plans.
        handler.postDelayed(fadeRunnable, 1000);
    }

    /**
     * Sliding up brightens the screen and sliding down dims it; a full screen height spans the
     * whole range.
     */
    @Override
    public void onScroll(float value) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Seeded once: a negative window brightness means the system value is in use, so sliding
        // starts from 0.5 instead.
        if (brightness < 0) {
            brightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
        }
        // Before layout the height is 0; then 1000 is used so the division stays finite.
        int height = rootView.getHeight() > 0 ? rootView.getHeight() : 1000;
        // Clamped to 0.01..1 so the screen never goes fully dark. From 0.5, a value of 200 on a
        // 1000 px root gives 0.7 and the toast shows 70.
        brightness = Math.max(0.01f, Math.min(1f, brightness + value / height));
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
        showToast(activity.getString(R.string.bedside_brightness, Math.round(brightness * 100)));
    }

    @Override
    public void onScrollEnd() {
        // Fades at once when the slide ends instead of waiting the 3 s showToast planned.
        fadeToast();
    }

    @Override
    public void onDoubleTap() {
        // Logged as a colour-button click, so taps and button presses are counted together.
        EventTracker.logBedsideColorClick();
        nextColor();
    }

    @Override
    public void onPowerConnected() {
        // Sets charging directly and restarts the close count every time, unlike readBattery,
        // which restarts it only on a change.
        charging = true;
        scheduleClose();
        updateBattery();
    }

    @Override
    public void onPowerDisconnected() {
        charging = false;
        scheduleClose();
        updateBattery();
    }

    @Override
    public void onLowBattery() {
        // Only the battery text's colour depends on low battery; updateBattery reads that state
        // from BatteryMonitor.
        updateBattery();
    }

    @Override
    public void onBatteryOkay() {
        updateBattery();
    }
}
