/*
 * Shows the ringing-alarm screen over the lock screen, turns the screen on and keeps it on.
 * Lifecycle events go to an AlarmReminderView. While this activity exists, its task id and
 * instance are stored in ActivityTracker; onDestroy clears them and cancels the alarm
 * notification.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.elmevik.alarmclock.R;

import unnamed.ActivityTracker;
import unnamed.AlarmNotifier;
import unnamed.AlarmReminderView;

public class ReminderActivity extends Activity {
    private AlarmReminderView alarmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity.onResume reads this id and moves this task to the front while it is not -1.
        ActivityTracker.setTaskId(getTaskId());
        ActivityTracker.currentActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_reminder_layout);
        alarmView = new AlarmReminderView(ReminderActivity.this);
        alarmView.onCreate();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        alarmView.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        alarmView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before super.onPause, unlike onResume where it follows super.
        alarmView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop calls release(); the receiver is not unregistered until onDestroy.
        alarmView.release();
    }

    @Override
    protected void onDestroy() {
        // Resetting to -1 stops MainActivity from moving a finished alarm task to the front.
        ActivityTracker.setTaskId(-1);
        ActivityTracker.currentActivity = null;
        AlarmNotifier.getInstance(ReminderActivity.this).cancel();
        alarmView.unregisterReceiverSafely();
        super.onDestroy();
    }

}
