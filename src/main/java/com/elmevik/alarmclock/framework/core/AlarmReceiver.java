/*
 * Copies an incoming alarm broadcast into an explicit intent for AlarmIntentService and starts
 * that service through ServiceStarter. Only the fields each action needs are copied: the URI,
 * global id and state for change_state, the URI for show_and_dismiss_alarm, and requestId for
 * assist. Other actions, such as boot completed, pass on with only their action.
 */
package com.elmevik.alarmclock.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;

import unnamed.ServiceStarter;
import unnamed.TimeUtils;

public class AlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) return;

    Intent serviceIntent = new Intent(MainApp.getContext(), AlarmIntentService.class);
    // Setting both the package and the class makes the service intent explicit.
    serviceIntent.setPackage(context.getPackageName());
    serviceIntent.setAction(action);

    if ("com.alarmclock.sleeptrack.free.change_state".equals(action)) {
      Uri uri = intent.getData();
      // A state change without a parseable alarm id is dropped here and never starts the service.
      if (uri == null || TimeUtils.idFromUri(uri) == -1) {
        return;
      }
      serviceIntent.setData(uri);
      // Missing extras are forwarded as -1, so the service sees the same defaults it would read
      // itself.
      int globalId = intent.getIntExtra("intent.extra.alarm.global.id", -1);
      int state = intent.getIntExtra("intent.extra.alarm.state", -1);
      serviceIntent.putExtra("intent.extra.alarm.global.id", globalId);
      serviceIntent.putExtra("intent.extra.alarm.state", state);
    } else if ("show_and_dismiss_alarm".equals(action)) {
      serviceIntent.setData(intent.getData());
    } else if ("com.alarmclock.sleeptrack.free.assist".equals(action)) {
      serviceIntent.putExtra("requestId", intent.getIntExtra("requestId", -1));
    }
    ServiceStarter.start(context, serviceIntent);
  }
}
