/*
 * Runs a countdown timer screen. Three number pickers set the hours, minutes and seconds. A count
 * panel with a progress ring shows the time left once the timer starts. TimerManager does the
 * counting and posts its ticks to TimerMessageHandler, which updates the text and the ring; at the
 * finishing tick it resets the view and schedules an alarm. A broadcast receiver, registered only
 * while the view is attached, turns pause, start and stop actions into simulated button clicks.
 * The start button's tag carries the play state: 1 goes with the pause icon and 0 with the play
 * icon.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.CustomNumberPicker;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import unnamed.AlarmDataStore;
import unnamed.TimeOfDayTrigger;
import unnamed.DrawableProvider;
import unnamed.AlarmGroups;
import unnamed.TimerManager;
import unnamed.EventTracker;
import unnamed.ConfiguredItem;
import unnamed.ThemeManager;
import unnamed.AnimatorFactory;
import unnamed.AlarmServiceManager;
import unnamed.AlarmNotifier;
import unnamed.AlarmEntry;
import unnamed.AlarmActionHandler;
import unnamed.DelayedTaskRunner;
import unnamed.ScreenUtils;

/**
 * Serves as the click listener for the start and reset buttons and as the scroll listener for all
 * three pickers.
 */
public class TimerRootView extends LinearLayout implements View.OnClickListener, CustomNumberPicker.OnScrollListener {
    private TextView hourCount = null;

    private TextView minuteCount = null;
    private TextView secondCount = null;
    private View hourCountLayout = null;
    private Handler handler = null;
    private View startButton = null;
    private View resetButton = null;
    private View panelLayout = null;
    private View countLayout = null;
    private CustomNumberPicker hourPicker = null;
    private CustomNumberPicker minutePicker = null;
    private CustomNumberPicker secondPicker = null;
    private TimerPannelView circleView = null;
    private TextView hourDesc = null;
    private TextView minuteDesc = null;
    private TextView secondDesc = null;
    private TextView hourSet = null;
    private TextView minuteSet = null;
    private TextView secondSet = null;
    /**
     * Created with the view and holding it only weakly; it is registered and unregistered on the
     * same application context as the view attaches and detaches.
     */
    private BroadcastReceiver receiver = new TimerActionReceiver(this);

    public TimerRootView(Context context) {
        super(context);
    }

    public TimerRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerRootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can only be looked up once inflation has finished, so every findViewById in
        // initViews depends on running here.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerActionReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver needs the context the receiver was registered on, which is the
        // application context used in registerActionReceiver.
        MainApp.getInstance().getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    private void initViews() {
        hourPicker = (CustomNumberPicker) findViewById(R.id.picker_hour);
        minutePicker = (CustomNumberPicker) findViewById(R.id.picker_minute);
        secondPicker = (CustomNumberPicker) findViewById(R.id.picker_second);

        // The pickers span 0–23 hours and 0–59 minutes and seconds, so the largest settable time
        // is 23:59:59.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFontColor(Color.WHITE);
        hourPicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        hourPicker.setFontSize(ScreenUtils.dp(40));
        hourPicker.setOnScrollListener(this);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFontColor(Color.WHITE);
        minutePicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        minutePicker.setFontSize(ScreenUtils.dp(40));
        minutePicker.setOnScrollListener(this);

        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setFontColor(Color.WHITE);
        secondPicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        secondPicker.setFontSize(ScreenUtils.dp(40));
        secondPicker.setOnScrollListener(this);

        hourPicker.setDigits(3);
        minutePicker.setDigits(3);
        secondPicker.setDigits(3);

        // Restores the last hours, minutes and seconds that AlarmServiceManager stored, so the
        // pickers reopen on the previous setting.
        int hourValue = AlarmServiceManager.getInstance(MainApp.getInstance().getApplicationContext()).getHours();
        int minuteValue = AlarmServiceManager.getInstance(MainApp.getInstance().getApplicationContext()).getMinutes();
        int secondValue = AlarmServiceManager.getInstance(MainApp.getInstance().getApplicationContext()).getSeconds();

        // -1 means nothing stored yet; default to one minute
        hourValue = hourValue == -1 ? 0 : hourValue;
        minuteValue = minuteValue == -1 ? 1 : minuteValue;
        secondValue = secondValue == -1 ? 0 : secondValue;

        hourPicker.setValue(hourValue);
        minutePicker.setValue(minuteValue);
        secondPicker.setValue(secondValue);

        hourCount = (TextView) findViewById(R.id.tv_hour_count);
        hourCountLayout = findViewById(R.id.layout_hour_count);
        minuteCount = (TextView) findViewById(R.id.tv_minute_count);
        secondCount = (TextView) findViewById(R.id.tv_second_count);

        hourDesc = (TextView) findViewById(R.id.tv_hour_count_desc);
        minuteDesc = (TextView) findViewById(R.id.tv_minute_count_desc);
        secondDesc = (TextView) findViewById(R.id.tv_second_count_desc);
        hourSet = (TextView) findViewById(R.id.tv_hour_set);
        minuteSet = (TextView) findViewById(R.id.tv_minute_set);
        secondSet = (TextView) findViewById(R.id.tv_second_set);

        circleView = (TimerPannelView) findViewById(R.id.circle_view);
        panelLayout = findViewById(R.id.layout_panel);
        countLayout = findViewById(R.id.layout_count);
        startButton = findViewById(R.id.btn_start);
        resetButton = findViewById(R.id.btn_reset);

        // The first tag is 1, so the first tap on start goes to the branch in handleStartClick
        // that begins a new timer.
        startButton.setTag(0x00000001);
        startButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        handler = new TimerMessageHandler(this);

        // Gives TimerManager this handler, so its tick, progress and reset messages reach the view
        // through TimerMessageHandler.
        TimerManager.getInstance().setHandler(handler);

        // applyTheme runs before refreshTimer, so the play or pause icon set by refreshTimer
        // through updatePlayState overrides the one applyTheme picked.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTheme();
                refreshTimer();
            }
        }, 200L);
    }

    /**
     * Restores the display when a timer exists: either AlarmServiceManager holds a nonzero start
     * time and duration, or TimerManager is running. Otherwise TimerManager is cleared. The
     * remaining seconds are split into parts; for example, 3725 gives 1 hour, a remainder of 125,
     * then 2 minutes and 5 seconds.
     */
    public void refreshTimer() {
        long startMillis = AlarmServiceManager.getInstance(getContext()).getStartMillis();
        long secondsLeft = AlarmServiceManager.getInstance(getContext()).getDurationMillis() / 1000;

        if ((startMillis != 0 && secondsLeft != 0) || TimerManager.getInstance().isRunning()) {
            Calendar c = Calendar.getInstance();
            // A started timer takes its remaining seconds from TimerManager and counts from now.
            if (TimerManager.getInstance().isStarted()) {
                secondsLeft = TimerManager.getInstance().getRemainingSeconds();
                startMillis = c.getTimeInMillis();
            }

            int hours = (int) (secondsLeft / 3600);
            long remainder = secondsLeft - 3600L * hours;
            int minutes = (int) (remainder / 60);
            int seconds = (int) (remainder - 60L * minutes);
            long now = c.getTimeInMillis();
            long alarmTime = startMillis + secondsLeft * 1000;
            // For a started timer, startMillis was just set to now, so this branch is reached only
            // through the stored start and duration. When that stored end time has passed, only
            // the calendar moves and the count panel is not shown.
            if (now > alarmTime) {
                c.setTimeInMillis(alarmTime);
            } else {
                setTimerShowState(false);
                circleView.startAnimation();
                updateCountText(hours, minutes, seconds);
                circleView.setProgress(secondsLeft, TimerManager.getInstance().getTotalSeconds());

                // Only a timer that is not running is loaded with the restored time, so a running
                // one keeps its own count.
                if (!TimerManager.getInstance().isRunning()) {
                    TimerManager.getInstance().setTime(hours, minutes, seconds);
                }
            }
            updatePlayState();
        } else {
            TimerManager.getInstance().clear();
        }
    }

    /**
     * Running means the pause icon with tag 1; anything else means the play icon with tag 0.
     */
    public void updatePlayState() {
        if (TimerManager.getInstance().isRunning()) {
            setPlayState(true);
        } else {
            setPlayState(false);
        }
    }


    /**
     * With tag 1 (pause icon), this pauses a started timer or starts a new one from the picker
     * time, and the icon follows the new state. With tag 0, it resumes the timer and shows pause.
     */
    private void handleStartClick(View v) {
        EventTracker.logTimerStart();
        // The tag was set as an Integer by setPlayState or initViews, so unboxing it compares the
        // play state.
        if ((Integer) v.getTag() == 0x00000001) {
            int hours = hourPicker.getValue();
            int minutes = minutePicker.getValue();
            int seconds = secondPicker.getValue();

            if (TimerManager.getInstance().isStarted()) {
                // Pauses a started timer; the updatePlayState call below then shows play, because
                // the timer is no longer running.
                TimerManager.getInstance().setRunning(false);
            } else {
                // All three picker values are non-negative, so the sum is zero only when hours,
                // minutes and seconds are all zero.
                int time = hours + minutes + seconds;
                if (time == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.timer_set_time_toast), Toast.LENGTH_SHORT).show();
                    return;
                }

                setTimerShowState(false);
                circleView.startAnimation();
                TimerManager.getInstance().setTime(hours, minutes, seconds);
                updateCountText(hours, minutes, seconds);
            }


            updatePlayState();
        } else {
            TimerManager.getInstance().setRunning(true);
            setPlayState(true);
        }
    }

    /**
     * Registered on the application context while the view is attached; the receiver reaches the
     * view only through a weak reference.
     */
    private void registerActionReceiver() {
        // These three action strings are the same ones TimerActionReceiver compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cm_action_timer_pause");
        intentFilter.addAction("cm_action_timer_start");
        intentFilter.addAction("cm_action_timer_stop");
        MainApp.getInstance().getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            handleStartClick(v);
            // Refreshed after every start click so that the reset button's enabled look follows
            // the new timer state.
            updateResetButton();
        } else if (v.getId() == R.id.btn_reset) {
            resetTimer();
        }


    }

    /**
     * Sets TimerManager running if it is neither running nor paused. It then drops every pending
     * handler message, so no queued tick redraws the count. After 200 ms it prepares the manager,
     * dismisses the notification, switches back to the picker panel, restores the ring color and
     * sets tag 1, so the next start click begins a new timer.
     */
    private void resetTimer() {

        EventTracker.logTimerClear();
        TimerManager.getInstance().syncState();
        if (!TimerManager.getInstance().isRunning() && !TimerManager.getInstance().isPaused()) {
            TimerManager.getInstance().setRunning(true);
            setPlayState(true);
        }

        handler.removeCallbacksAndMessages(null);
        DelayedTaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                TimerManager.getInstance().prepare();
                AlarmNotifier.getInstance(MainApp.getInstance()).dismiss();
                setTimerShowState(true);
                circleView.restoreThemeColor();
                setPlayState(true);
                TimerManager.getInstance().syncState();

                updateResetButton();
            }
        }, 200L);
    }


    @Override
    public void onScrollStateChanged(CustomNumberPicker view, int scrollState) {
        // Only the start of a touch scroll is logged.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            EventTracker.logTimerChangeTime();
        }

    }

    /**
     * The tag is set whether or not a theme exists; the icon changes only when ThemeManager
     * returns a theme.
     */
    private void setPlayState(boolean isPlay) {
        ConfiguredItem currentItem = ThemeManager.getInstance().getCurrentTheme();

        if (isPlay) {
            startButton.setTag(0x00000001);

            if (currentItem != null) {
                String pauseIconName = currentItem.getConfig().theme.pauseImage;
                ((ImageView) startButton).setImageDrawable(DrawableProvider.getInstance().getDrawable(currentItem.getThemeId(), pauseIconName));
            }
        } else {
            startButton.setTag(0x00000000);

            if (currentItem != null) {
                String playIconName = currentItem.getConfig().theme.playImage;
                ((ImageView) startButton).setImageDrawable(DrawableProvider.getInstance().getDrawable(currentItem.getThemeId(), playIconName));
            }
        }
    }


    /**
     * The two calls pass panelLayout and countLayout to crossFade in opposite orders; true is used
     * on reset and false when counting starts.
     */
    private void setTimerShowState(boolean isSetting) {
        if (isSetting) {
            AnimatorFactory.crossFade(panelLayout, countLayout, 0.8f, 1, 0.8f, 1);
        } else {
            AnimatorFactory.crossFade(countLayout, panelLayout, 0.8f, 1, 0.8f, 1);
        }
    }


    /**
     * With zero hours, the hour group is hidden and minutes and seconds grow from 40 to 48. "%02d"
     * pads each part to two digits, so 5 shows as "05".
     */
    private void updateCountText(int hour, int minute, int second) {

        if (hour == 0) {
            hourCountLayout.setVisibility(View.GONE);
            minuteCount.setTextSize(48.0F);
            secondCount.setTextSize(48.0F);
        } else {
            hourCountLayout.setVisibility(View.VISIBLE);
            minuteCount.setTextSize(40.0F);
            secondCount.setTextSize(40.0F);
        }

        hourCount.setText(String.format("%02d", hour));
        minuteCount.setText(String.format("%02d", minute));
        secondCount.setText(String.format("%02d", second));
    }

    /**
     * Does nothing when no theme is current, which leaves the colors and icons set in initViews.
     */
    public void applyTheme() {

        ConfiguredItem currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme == null) return;

        int circleColor = currentTheme.getConfig().theme.circleColor;
        int dotColor = currentTheme.getConfig().theme.indicatorColor;
        int fontColor = currentTheme.getConfig().theme.textColor;
        int descTextColor = currentTheme.getConfig().theme.descColor;
        String resetImageName = currentTheme.getConfig().theme.resetImage;
        String playImageName = currentTheme.getConfig().theme.playImage;
        String pauseImageName = currentTheme.getConfig().theme.pauseImage;

        circleView.setThemeCirclrColor(circleColor);
        circleView.setIndicatorColor(dotColor);

        hourPicker.setFontColor(fontColor);
        minutePicker.setFontColor(fontColor);
        secondPicker.setFontColor(fontColor);
        hourCount.setTextColor(fontColor);
        minuteCount.setTextColor(fontColor);
        secondCount.setTextColor(fontColor);

        hourSet.setTextColor(descTextColor);
        minuteSet.setTextColor(descTextColor);
        secondSet.setTextColor(descTextColor);

        hourDesc.setTextColor(descTextColor);
        minuteDesc.setTextColor(descTextColor);
        secondDesc.setTextColor(descTextColor);

        Drawable buttonBg = DrawableProvider.getInstance().getDrawable(currentTheme.getThemeId(), currentTheme.getConfig().buttonBg);
        resetButton.setBackgroundDrawable(buttonBg);
        startButton.setBackgroundDrawable(buttonBg);

        ((ImageView) resetButton).setImageDrawable(DrawableProvider.getInstance().getDrawable(currentTheme.getThemeId(), resetImageName));

        // Shows play only for a timer that was started, is not running and has not completed,
        // meaning a paused one; an idle or finished timer shows pause.
        if (!TimerManager.getInstance().isRunning() && TimerManager.getInstance().isStarted() && !TimerManager.getInstance().isCompleted()) {
            ((ImageView) startButton).setImageDrawable(DrawableProvider.getInstance().getDrawable(currentTheme.getThemeId(), playImageName));
        } else {
            ((ImageView) startButton).setImageDrawable(DrawableProvider.getInstance().getDrawable(currentTheme.getThemeId(), pauseImageName));
        }

        updateResetButton();
    }

    /**
     * A disabled reset button has no click listener and is dimmed to 40% alpha, so taps on it do
     * nothing.
     */
    private void updateResetButton() {
        if (TimerManager.getInstance().canReset()) {
            resetButton.setOnClickListener(this);
            resetButton.setAlpha(1f);
        } else {
            resetButton.setOnClickListener(null);
            resetButton.setAlpha(0.4f);
        }
    }

    /**
     * Holds the view only through a weak reference, so messages that arrive after the view is gone
     * see null.
     */
    static class TimerMessageHandler extends Handler {
        private WeakReference<TimerRootView> timerRef;

        private TimerMessageHandler(TimerRootView timerRef) {
            this.timerRef = new WeakReference<TimerRootView>(timerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerRootView timer = timerRef.get();
            switch (msg.what) {
                // remaining time as "h;m;s"
                case 1:
                    int hours;
                    int minutes;
                    int seconds;
                    String remainingTime = (String) msg.obj;
                    int finished = msg.arg1;
                    // A payload that does not split into exactly three parts is ignored; a part
                    // that is not a number makes parseInt throw.
                    if (remainingTime.split(";").length == 3) {
                        hours = Integer.parseInt(remainingTime.split(";")[0]);
                        minutes = Integer.parseInt(remainingTime.split(";")[1]);
                        seconds = Integer.parseInt(remainingTime.split(";")[2]);
                        if (timer != null) {
                            timer.updateCountText(hours, minutes, seconds);
                        }


                        // At 0:00:00 the ring color is restored. If arg1 is 1, the view is reset,
                        // a timer alarm is scheduled and TimerManager is told the time is up. Scheduling
                        // and onTimeUp run even when the view is gone.
                        if ((hours + minutes + seconds) == 0) {
                            if (timer != null) {
                                timer.circleView.restoreThemeColor();
                            }
                            if (finished == 1) {
                                if (timer != null) {
                                    // Simulates a reset tap, which runs resetTimer and its delayed
                                    // switch back to the picker panel.
                                    timer.onClick(timer.resetButton);
                                }
                                scheduleTimerAlarm(MainApp.getAppContext(), hours, minutes, seconds);
                                TimerManager.getInstance().onTimeUp();
                            }

                        }
                    }
                    break;

                // ring progress as "remaining;total"
                case 2:
                    if (timer == null) return;
                    String progressText = (String) msg.obj;
                    // The payload must split into exactly two numbers, such as "30;60", which are
                    // passed on as remaining and total.
                    if (progressText.split(";").length == 2 && timer.circleView != null) {
                        double remaining = Double.parseDouble(progressText.split(";")[0]);
                        double total = Double.parseDouble(progressText.split(";")[1]);
                        timer.circleView.setProgress(remaining, total);
                    }
                    break;
                // Resets the ring, but only while the view and its ring still exist.
                case 3:
                    if (timer == null) {
                        return;
                    }
                    if (timer.circleView != null) {
                        timer.circleView.reset();
                    }
                    break;
            }
        }


        /**
         * Cancels any alarm with id -10 in the timer group, then schedules a new entry under that
         * same id. The offsets are added to the current time; from case 1 they are all zero, so
         * the trigger gets the current hour and minute with seconds set to 0.
         */
        private void scheduleTimerAlarm(Context context, int hour, int minute, int second) {
            AlarmActionHandler.cancelAlarm(context, -10L,
                    AlarmGroups.timerGroup.getGroupId());
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, hour);
            c.add(Calendar.MINUTE, minute);
            c.add(Calendar.SECOND, second);

            TimeOfDayTrigger trigger = new TimeOfDayTrigger();
            trigger.setGroup(AlarmGroups.timerGroup.getGroupId());
            trigger.setId(-10L);
            trigger.setHour(c.get(Calendar.HOUR_OF_DAY));
            trigger.setMinute(c.get(Calendar.MINUTE));
            trigger.setSecond(0);
            trigger.setType(1);

            AlarmEntry entry = new AlarmEntry(c, trigger);
            // The entry label is the timer group's name string resource.
            entry.label = context.getResources().getString(AlarmGroups.timerGroup.getNameResId());
            entry.alarmState = 6;

            ContentResolver contentResolver = context.getContentResolver();
            AlarmActionHandler.scheduleAlarm(context, AlarmDataStore.saveAlarmEntry(contentResolver, entry));
        }
    }

    /**
     * Ignores broadcasts that arrive after the view is gone. Pause and start set the tag first and
     * then simulate a start click. Stop simulates a reset click and then stops TimerManager.
     */
    static class TimerActionReceiver extends BroadcastReceiver {
        private WeakReference<TimerRootView> timerRef;

        public TimerActionReceiver(TimerRootView timerRef) {
            this.timerRef = new WeakReference<TimerRootView>(timerRef);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TimerRootView timer = timerRef.get();
            if (timer == null) {
                return;
            }
            if (intent.getAction().equals("cm_action_timer_pause")) {
                // The tag is set before the simulated click so that handleStartClick takes the
                // branch for that tag: 1 pauses, 0 resumes.
                timer.setPlayState(true);
                timer.onClick(timer.startButton);
                TimerManager.getInstance().refreshNotification();
            } else if (intent.getAction().equals("cm_action_timer_start")) {
                timer.setPlayState(false);
                timer.onClick(timer.startButton);
                TimerManager.getInstance().refreshNotification();
            } else if (intent.getAction().equals("cm_action_timer_stop")) {
                timer.onClick(timer.resetButton);
                TimerManager.getInstance().stop();
            }
        }
    }


}
