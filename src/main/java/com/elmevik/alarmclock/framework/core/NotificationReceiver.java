/*
 * Handles taps on the alarm notification's buttons. It loads the alarm named by the
 * intent_instance_id extra, cancels notification 4096 and AlarmNotifier's notification, and then,
 * for the click action, acts on intent_button_id. Button 1001 snoozes by broadcasting state 4.
 * Button 1002 dismisses by broadcasting state 9 and stopping the ringtone. Button 1003 opens the
 * reminder screen if the alarm exists. Snooze and dismiss also finish the activity ActivityTracker
 * currently holds, if there is one.
 */
package com.elmevik.alarmclock.framework.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ActivityTracker;
import unnamed.AlarmDataStore;
import unnamed.AlarmEntry;
import unnamed.AlarmNotifier;
import unnamed.AlarmRingtoneManager;
import unnamed.EventTracker;
import unnamed.IntentBuilder;
import unnamed.NotificationHelper;

public class NotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    int buttonId = intent.getIntExtra("intent_button_id", 0);
    // A missing extra gives id 0, and the lookup may then return null; only button 1003 checks for
    // that.
    long alarmId = intent.getLongExtra("intent_instance_id", 0);
    AlarmEntry alarm = AlarmDataStore.getAlarmEntry(context.getContentResolver(), alarmId);
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notifications are cleared for every action, before the action is even checked.
    notificationManager.cancel(4096);
    AlarmNotifier.getInstance(context).cancel();
    if (action.equals("cm.notification.action.CLICK_ACTION")) {
      switch (buttonId) {
        case 1001:
          EventTracker.logAlarmClockNoticeSleep();
          // State 4 is the code that AlarmIntentService.handleState sends to handleSnooze, and 9
          // is the code it sends to handleDismissAndShow.
          context.sendBroadcast(IntentBuilder.buildStateIntent(context, "tag_snooze", alarmId, 4));
          
          if (ActivityTracker.currentActivity != null){
             ActivityTracker.currentActivity.finish();
          }
          break;
        case 1002:
          EventTracker.logAlarmClockNoticeClose();
          context.sendBroadcast(IntentBuilder.buildStateIntent(context, "tag_dismiss", alarmId, 9));
          // Dismiss stops the ringtone directly here; snooze does not.
          AlarmRingtoneManager.getInstance(context).stop();

          
          if (ActivityTracker.currentActivity != null){
              ActivityTracker.currentActivity.finish();
          }
          break;
        case 1003:
          if (alarm != null){
           context.startActivity(NotificationHelper.buildReminderIntent(context,alarm,true));
          }
      }
    }
  }
}
