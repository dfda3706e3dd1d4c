/*
 * Hosts the main alarm screen: a RootView plus a FragmentNavigator that handles tabs, the editor,
 * the ringtone view and the calendar. Each launch intent, first or repeated, can apply a theme and
 * is routed by the navigator. Each one is logged with the entrance type the navigator returns. The
 * activity listens to AlarmRepository and to MessageManager code 3005 to hide the loading state
 * and refresh the root view and list. Screen on/off broadcasts from its ReceiverRegistry update
 * the shared BaseActivity flags. The calendar observer is unregistered while the screen is visible
 * and registered again on stop.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.main.RootView;

import java.util.Calendar;
import java.util.List;

import unnamed.AlarmActionHandler;
import unnamed.AlarmNotifier;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.ActivityTracker;
import unnamed.Alarm;
import unnamed.CalendarEventManager;
import unnamed.DelayedTaskRunner;
import unnamed.DeviceUtils;
import unnamed.EventTracker;
import unnamed.FragmentNavigator;
import unnamed.ItemsBinder;
import unnamed.Listeners;
import unnamed.PermissionHelper;
import unnamed.ReceiverRegistry;
import unnamed.ScreenStateTracker;
import unnamed.SystemBarUtils;
import unnamed.ThemeManager;
import unnamed.TimerManager;
import unnamed.ContextHost;

public class MainActivity extends BaseActivity implements Handler.Callback, ActivityCompat.OnRequestPermissionsResultCallback, Listeners.OnToggleListener, ItemsBinder, ContextHost {

    private FragmentNavigator navigator;


    private RootView rootView;

    private boolean resumed;
    private View loadingView;
    private Handler handler;

    private ReceiverRegistry receiverRegistry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main_layout);

        // Bound to the main looper with this activity as callback, so delayed messages run on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper(), this);

        navigator = new FragmentNavigator(this);
        SystemBarUtils.applyWindowFlags(getWindow());
        bindRootView();
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        receiverRegistry = new ReceiverRegistry(this);
        // Runs after the navigator and receiver registry exist, because handleIntent calls into
        // the navigator; false marks a first launch so the delayed startup tasks run.
        handleIntent(getIntent(), false);

        // The listener is removed again in onDestroy, so the repository does not call back into a
        // destroyed activity.
        AlarmRepository.getInstance().addListener(this);

        AlarmServiceManager.getInstance(getApplicationContext()).getService().start();
    }



    private void bindRootView() {
        rootView = findViewById(R.id.main_rootview);
    }

    private void handleIntent(Intent intent, boolean isReopen) {
        String theme = null;
        try {
            // A malformed extras bundle can throw while being read, so a failure here leaves theme
            // null and the launch goes on without a theme.
            theme = intent.getStringExtra("pkgname_apply_theme");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != theme && !theme.isEmpty()) {
            ThemeManager.getInstance().applyTheme(this, theme);
        }
        String entranceType = navigator.handleIntent(intent, isReopen);
        EventTracker.getInstance(MainActivity.this).logPosition("app_open", entranceType);
        // Repeated intents from onNewIntent skip the delayed startup work, so the 3-second message
        // is queued once per creation.
        if (!isReopen) {
            startDelayedTasks();
        }
    }

    private void startDelayedTasks() {
        sendLoadingDelayMessage();
        onStartupDone();
    }

    private void onStartupDone() {
    }

    private static final int MSG_SET_LOADING_DELAY = 1;

    private void sendLoadingDelayMessage() {
        // Posts MSG_SET_LOADING_DELAY after 3000 ms; handleMessage returns false for every
        // message, and onDestroy drops any message still queued.
        handler.sendEmptyMessageDelayed(MSG_SET_LOADING_DELAY, 3000);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        receiverRegistry.startTimerHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        try {
            int taskId = ActivityTracker.getTaskId();
            // ReminderActivity stores its task id while it exists and resets it to -1 in
            // onDestroy, so this brings the alarm screen's task forward only while that screen
            // exists.
            if (taskId != -1) {
                ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                mgr.moveTaskToFront(ActivityTracker.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView.refresh(false);
        rootView.setNavMaskHeight(SystemBarUtils.getNavigationBarHeight(this));

        // The calendar observer stays off while this screen is in the foreground and is registered
        // again in onStop.
        CalendarEventManager.getInstance().unregisterObserver();
        ScreenStateTracker.getInstance(this).onScreenOn();
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        receiverRegistry.stopTimerHint();
        CalendarEventManager.getInstance().registerObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: receivers, the pending notification, input-method references, the
        // repository listener, then every queued handler message.
        receiverRegistry.unregisterBackgroundAndScreen();
        AlarmNotifier.getInstance(MainApp.getInstance()).cancel();
        DeviceUtils.clearInputMethodViews(this);
        AlarmRepository.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }


    public void navigateTo(Bundle args) {
        // An index of -1 goes with explicit arguments, while selectTab passes null arguments with
        // a real index.
        navigator.showHomeTab(args, -1);
    }

    public void showCalendar(Calendar calendar) {
        navigator.setCalendar(calendar);
    }

    public void showEditor(boolean show, Alarm alarm, int editType, String sourceTag) {
        navigator.showEditor(show, alarm, editType, sourceTag);
    }

    public void toggleView(boolean hide, View view) {
        navigator.showRingtone(hide, view);
    }

    /**
     * Called by the editor once it has closed: the touch block under it goes and the list is
     * reloaded.
     */
    public void refreshList(Alarm alarm) {
        rootView.setInterceptVisible(false);
        navigator.refreshList();
    }

    public void selectTab(int index) {
        navigator.showHomeTab(null, index);
    }


    @Override
    public void onBackPressed() {
        // Back goes to the root view first (for example an open overlay), then to the navigator,
        // and only closes the activity if neither handles it.
        if (this.rootView.handleBackPressed()) {
            return;
        }
        if (!navigator.onBackPressed()) {
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 0 is handled here; any other code is ignored.
        if (requestCode == 0) {
            boolean failure = false;
            // One denied entry marks the whole request failed; for example grantResults {GRANTED,
            // DENIED} sets failure, while an empty array leaves it false and still triggers the
            // refresh.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    failure = true;
                    break;
                }
            }
            if (!failure) {
                // The reload runs through DelayedTaskRunner with the application context, so it
                // does not hold this activity.
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmRepository.getInstance().refreshAlarms(MainApp.getInstance());
                    }
                });
            } else {
                // The loading view is hidden here because no reload will follow to hide it through
                // onItemsChanged.
                setLoading(View.GONE);
            }
        }
    }

    public void requestCalendarPermission() {
        if (!PermissionHelper.hasCalendarPermission(this)) {
            PermissionHelper.requestPermissions(this);
        }
    }


    public void setLoading(int visibility) {
        // Only View.VISIBLE shows the loading view; GONE and INVISIBLE both hide it.
        rootView.setLoadingView(visibility == View.VISIBLE);
    }

    @Override
    public boolean onMessage(Object sender, int messageCode, int action, Object... param) {
        boolean consumed = false;
        // Only message code 3005 is consumed; it refreshes the root view with true and reloads the
        // navigator's list, and every other code returns false.
        if (messageCode == 3005) {
            consumed = true;
            rootView.refresh(true);
            navigator.refreshList();

        }
        return consumed;
    }

    @Override
    public void onItemsChanged(List list, int action, Object ... addition) {
        // Action 4 from the repository ends the loading state and then lets AlarmActionHandler act
        // on the application context.
        if(action == 4) {
            setLoading(View.GONE);
            AlarmActionHandler.handleAction(MainApp.getInstance());
        }
    }

    @Override
    public void onToggle(boolean show) {
    }

    @Override
    public void onShown() {
        rootView.show();
    }

    @Override
    public void onHidden() {
        rootView.hide();
    }

    @Override
    public void onReset() {
        rootView.reset();
    }

    @Override
    public RootView getRootView() {
        return rootView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onBroadcast(String action) {
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            BaseActivity.setScreenOn(true);
            // On screen-on, active is set only if no BaseActivity is paused; with the app in the
            // background the screen turning on leaves active false.
            if (!BaseActivity.isPaused()) {
                BaseActivity.setActive(true);
            }
            ScreenStateTracker.getInstance(this).onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            BaseActivity.setScreenOn(false);
            // Screen-off always clears active, whatever the paused flag says.
            BaseActivity.setActive(false);
            ScreenStateTracker.getInstance(this).onScreenOff();
        } else if ("action_timer_hint".equals(action)) {
            TimerManager.getInstance().onTimerHint(MainActivity.this);
        } else if ("action_change_background".equals(action)) {
            rootView.updateBackground(false, false);
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }
}
