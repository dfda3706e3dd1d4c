/*
 * Builds the custom notification layout that shows the next alarm's label and time and wires its
 * buttons to open the timer, stopwatch, add-alarm, calendar and default screens. The constructor
 * inflates the layout by package name and keeps the context. It then fills in the text and sets
 * the click intents. Both of these steps read the stored context, so it must be set first.
 */
package com.elmevik.alarmclock.base.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.elmevik.alarmclock.R;

import java.util.Calendar;

import unnamed.AlarmEntry;
import unnamed.IntentBuilder;
import unnamed.TimeUtils;

public class NotificationRemoteViews extends RemoteViews {
  private Context context;

  public NotificationRemoteViews(Context context, AlarmEntry alarm, int notificationId) {
    super(context.getPackageName(), R.layout.view_notification_common_layout);
    // Stored before bindAlarm and bindClicks run, because both need it for resources and
    // PendingIntents.
    this.context = context;
    bindAlarm(alarm);
    bindClicks();
  }

  private void bindClicks() {
    
    // Each PendingIntent uses a different view id as its request code, so FLAG_UPDATE_CURRENT
    // refreshes only that button's intent rather than merging the five into one PendingIntent.
    setOnClickPendingIntent(R.id.timer, PendingIntent.getActivity( context, R.id.notifi_timer,
        IntentBuilder.buildTimerIntent(context, "0"), PendingIntent.FLAG_UPDATE_CURRENT));
    
    setOnClickPendingIntent(R.id.stopwatch, PendingIntent.getActivity( context, R.id.notifi_stopwatch,
        IntentBuilder.buildStopwatchIntent(context, "0"), PendingIntent.FLAG_UPDATE_CURRENT));
    
    setOnClickPendingIntent(R.id.add_alarm, PendingIntent.getActivity( context, R.id.notifi_addalarm,
        IntentBuilder.buildAlarmTabIntent(context, "0"), PendingIntent.FLAG_UPDATE_CURRENT));
   
    setOnClickPendingIntent(R.id.calendar, PendingIntent.getActivity( context, R.id.notifi_calendar,
    IntentBuilder.buildCalendarIntent(context, "0"), PendingIntent.FLAG_UPDATE_CURRENT));
    
    // A tap anywhere else on the layout opens the default tab.
    setOnClickPendingIntent(R.id.notification_layout, PendingIntent.getActivity( context, R.id.notifi_main,
        IntentBuilder.buildDefaultTabIntent(context, "0"), PendingIntent.FLAG_UPDATE_CURRENT));
    
  }

  private void bindAlarm(AlarmEntry alarm) {
    // With no alarm, the app name and a no-alarm message are shown and all time formatting is
    // skipped.
    if (alarm == null) {
      setTextViewText(R.id.notification_name, context.getResources().getText(R.string.app_name));
      setTextViewText(R.id.notification_detail, context.getResources().getText(R.string.no_alarm_set));
      return;
    }
    // Starts from the current time, so seconds and milliseconds keep their current values; only
    // the date, hour and minute come from the alarm. Calendar.MONTH is zero-based, so alarm.month
    // must use that base.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, alarm.year);
    calendar.set(Calendar.MONTH, alarm.month);
    calendar.set(Calendar.DAY_OF_MONTH, alarm.day);
    calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
    calendar.set(Calendar.MINUTE, alarm.minutes);
    String date = TimeUtils.formatDate(calendar, context) + TimeUtils.formatTime(context, calendar);
    String day = TimeUtils.formatDay(calendar);
    // The color span runs from 0 to date.length(); if the date text is 10 characters long, indices
    // 0 to 10 are colored and the space and day text keep the layout's default color.
    SpannableStringBuilder s = new SpannableStringBuilder(date + " " + day);
    s.setSpan(new ForegroundColorSpan(0xff6a99e7), 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    setTextViewText(R.id.notification_detail, s);
    setTextViewText(R.id.notification_name, alarm.getLabelOrDefault(context));
  }
}
