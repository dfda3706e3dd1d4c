/*
 * Handles the alarm actions that AlarmReceiver forwards: state changes for one alarm,
 * show-and-dismiss, boot completion and assist rescheduling. As an IntentService it runs
 * onHandleIntent off the main thread, one intent at a time, in the order the intents arrive. A
 * state-change intent carries the alarm's row id in its data URI, plus a global id and a state
 * code. The global id must equal the one cached in AlarmRepository, which the boot branch
 * increments; intents that don't match are ignored.
 */
package com.elmevik.alarmclock.framework.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.MainActivity;

import unnamed.AlarmActionHandler;
import unnamed.AlarmDataStore;
import unnamed.AlarmEntry;
import unnamed.AlarmScheduler;
import unnamed.AlarmRepository;
import unnamed.IntentBuilder;
import unnamed.TimeUtils;

public class AlarmIntentService extends IntentService {
  public AlarmIntentService() {
    super("AlarmIntentService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Uses the application context, not the service's own.
    handleAction(MainApp.getContext(), intent);
  }

  private void handleAction(Context context, Intent intent) {
    // Nothing is done for a null intent or for one without an action.
    if (intent == null) return;
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)){
      return;
    }
    if ("com.alarmclock.sleeptrack.free.change_state".equals(action)) {
      Uri uri = intent.getData();
      // An idFromUri result of -1 means the URI has no usable id. The id is parsed twice, once
      // here to check it and once to load the entry.
      if (uri == null || TimeUtils.idFromUri(uri) == -1) {
        return;
      }

      AlarmEntry alarmEntry = AlarmDataStore.getAlarmEntry(context.getContentResolver(), TimeUtils.idFromUri(uri));
      if (alarmEntry==null){
        return;
      }

      // An intent without the global-id extra reads -1 and is dropped, unless the cached id is
      // also -1.
      int cacheGlobalId = AlarmRepository.getInstance().getGlobalId();
      int intentGlobalId = intent.getIntExtra("intent.extra.alarm.global.id", -1);
      int state = intent.getIntExtra("intent.extra.alarm.state", -1);

      if (intentGlobalId != cacheGlobalId){
        return;
      }

      // A missing or negative state (-1) registers the alarm again from its stored state instead.
      if (state >= 0) {
        handleState(context, alarmEntry, state);
      } else {
        
        AlarmActionHandler.handleStoredState(context, alarmEntry, true);
      }
    } else if ("show_and_dismiss_alarm".equals(action)) {
      Uri uri = intent.getData();
      AlarmEntry alarmEntry = AlarmDataStore.getAlarmEntry(context.getContentResolver(), TimeUtils.idFromUri(uri));
      if (alarmEntry == null) {
        return;
      }
      // A null alarmId becomes -1 so that unboxing can't throw.
      long alarmId = (alarmEntry.alarmId != null) ? alarmEntry.alarmId : -1;
      Intent launchIntent = IntentBuilder.buildAlarmIntentWithUri(context, MainActivity.class, alarmId, alarmEntry.getUri());
      // A new task is needed because the activity is started from a service context rather than
      // from an activity.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(launchIntent);

      AlarmActionHandler.handleDismissAndShow(context, alarmEntry);
    } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)){
      // The global id is incremented before handleBootCompleted runs.
      AlarmRepository.getInstance().incrementGlobalId();
      AlarmActionHandler.handleBootCompleted(context);
    } else if ("com.alarmclock.sleeptrack.free.assist".equals(action)) {
      int requestId = intent.getIntExtra("requestId", -1);
      // A missing requestId arrives as -1 and is passed on unchanged.
      AlarmScheduler.getInstance(context).reschedule(requestId);
    }
  }

  private void handleState(Context context, AlarmEntry alarmEntry, int state) {
    // Codes 5 and 6 go to the same handler. Codes with no case, such as 7, do nothing.
    switch (state) {
      case 0: {
        AlarmActionHandler.handleMissed(context, alarmEntry);
        break;
      }
      case 1: {
        AlarmActionHandler.handleRinging(context, alarmEntry);
        break;
      }
      case 2: {
        AlarmActionHandler.handleSilenced(context, alarmEntry);
        break;
      }
      case 3: {
        AlarmActionHandler.handleIdle(context, alarmEntry);
        break;
      }
      case 4: {
        AlarmActionHandler.handleSnooze(context, alarmEntry);
        break;
      }
      case 5: {
        AlarmActionHandler.handleSnoozed(context, alarmEntry);
        break;
      }
      case 6: {
        AlarmActionHandler.handleSnoozed(context, alarmEntry);
        break;
      }
      case 8:{
        AlarmActionHandler.handleRescheduled(context, alarmEntry);
        break;
      }
      case 9: {
        AlarmActionHandler.handleDismissAndShow(context, alarmEntry);
      }
    }
  }
}
