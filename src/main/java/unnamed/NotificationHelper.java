/*
 * Builds and posts the app's status-bar notifications, and starts the full-screen reminder
 * together with its ringtone and vibration. showReminder goes through handleReminder, which
 * compares the incoming alarm with the static lastAlarm to decide which of two overlapping alarms
 * is shown and which is silenced, rescheduled and recorded as missed. The alarm that is shown goes
 * to startReminderActivity, which launches ReminderActivity and schedules playback through the
 * static pendingRunnable. Snooze notifications use the alarm's hashCode as their id, the firing
 * notification uses 4096, and the flashlight notification uses a resource id, so each cancel
 * method has to use the matching id.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class NotificationHelper
{
	/**
	 * Posts an ongoing notification with a custom layout for a snoozed or put-off alarm. The
	 * description starts with one of two strings, chosen by whether the alarm's group id equals
	 * SNOOZE's id, and ends with the formatted alarm time. The button broadcasts a state intent
	 * for the alarm id, and tapping the body opens MainActivity with the alarm's uri.
	 */
	public static void showSnoozeNotification(Context context, AlarmEntry alarm)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources r = context.getResources();

		String pkgName = context.getPackageName();
		RemoteViews notice = new RemoteViews(pkgName, R.layout.view_notification_singlebutton);
		notice.setTextViewText(R.id.notifi_title, alarm.getLabelOrDefault(context));

		AlarmGroups alarmGroups = alarm.alarmType;
		if (alarmGroups.getId() == AlarmGroups.SNOOZE.getId())
		{
			notice.setTextViewText(R.id.notifi_descr, r.getString(R.string.edit_snooze_setting) + ":    " + TimeUtils.formatTime(context, alarm.getCalendar()));
		} else
		{
			notice.setTextViewText(R.id.notifi_descr, r.getString(R.string.edit_put_off) + ":    " + TimeUtils.formatTime(context, alarm.getCalendar()));
		}

		notice.setImageViewResource(R.id.notifi_icon, alarmGroups.getIconRes());

		Intent cancelSnoozeServiceIntent = IntentBuilder.buildStateIntent(context, "tag_dismiss", alarm.id, 9);
		// The request codes and the notification id all come from alarm.hashCode(), so posting
		// again for an equal hash replaces the earlier notification instead of adding one.
		// FLAG_UPDATE_CURRENT also refreshes the extras of a matching PendingIntent.
		PendingIntent cancelSnoozePendingIntent = PendingIntent.getBroadcast(context, alarm.hashCode(), cancelSnoozeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notice.setOnClickPendingIntent(R.id.notifi_button, cancelSnoozePendingIntent);

		//==============Notification builder==============
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createSnoozedChannel(context)).setSmallIcon(alarmGroups.getIconRes()).setContent(notice).setOngoing(true).setAutoCancel(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}

		//==============Intent==============
		long alarmID = alarm.alarmId == null ? -1 : alarm.alarmId;
		// A null alarmId is passed on as -1.
		Intent clickIntent = IntentBuilder.buildAlarmIntentWithUri(context, MainActivity.class, alarmID, alarm.getUri());
		// NEW_TASK is needed because the context passed in may not be an Activity.
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingClickIntent = PendingIntent.getActivity(context, alarm.hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// notice is the same object that setContent received above, and the notification is built
		// only later, so this click handler is still included.
		notice.setOnClickPendingIntent(R.id.notifi_body, pendingClickIntent);

		// Any earlier notification under this id is cancelled before the new one is posted.
		nm.cancel(alarm.hashCode());

		Notification notification = builder.build();
		nm.notify(alarm.hashCode(), notification);
	}

	/**
	 * The alarm that handleReminder showed last. It is reloaded from storage on each call, and if
	 * the reload gives null, the next alarm is shown without any comparison.
	 */
	public static AlarmEntry lastAlarm;

	/**
	 * handleReminder calls this for whichever alarm loses an overlap, so that alarm is stored as
	 * missed.
	 */
	public static void dispatchReminder(Context context, AlarmEntry alarm)
	{
		MissedAlarmStore.getInstance().addMissed(alarm, context);
	}

	public static void showReminder(Context context, final AlarmEntry alarm)
	{
		handleReminder(context, alarm);
	}

	/**
	 * Uses the same id that showSnoozeNotification posts under, alarmAlert.hashCode().
	 */
	public static void cancelReminderNotification(Context context, AlarmEntry alarmAlert)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(alarmAlert.hashCode());
	}

	/**
	 * The playback task from the latest startReminderActivity call, kept so that a later call can
	 * cancel it while it is still waiting out its 500 ms delay.
	 */
	private static Runnable pendingRunnable;

	/**
	 * Activity pop-up window handling
	 */
	public static void startReminderActivity(Context context, final AlarmEntry alarm)
	{
		Activity lastAliveActivity = ActivityTracker.currentActivity;

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the firing notification that buildAlarmNotification posts under id 4096.
		mNotificationManager.cancel(4096);
		// A ReminderActivity that is already on top is finished, and the tracker is cleared, only
		// when remindMode is 2.
		if (lastAliveActivity != null && alarm.remindMode == 2 && lastAliveActivity instanceof ReminderActivity)
		{
			lastAliveActivity.finish();
			ActivityTracker.currentActivity = null;
		}

		Intent reminderIntent = buildReminderIntent(context, alarm, false);
		context.startActivity(reminderIntent);

		// Cancelling the waiting task stops two alarms from both starting playback when calls
		// arrive less than 500 ms apart.
		if (pendingRunnable != null)
		{
			DelayedTaskRunner.cancel(pendingRunnable);
		}

		pendingRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// Group 1 is never muted; other groups follow the silent setting
				int alarmGroup = alarm.alarmType.getId();
				boolean silent = alarmGroup != 1 && AlarmServiceManager.getInstance(context).isSilent();

				int timeout = 0;
				// ringtoneLengthMode 1, 2 and 3 give 60000, 180000 and 300000 ms, that is 1, 3 and 5
				// minutes of playback. Any other value gives 0.
				switch (alarm.ringtoneLengthMode)
				{
					case 1:
						timeout = 60000;
						break;
					case 2:
						timeout = 180000;
						break;
					case 3:
						timeout = 300000;
						break;
					default:
						break;
				}

				// onStart either vibrates or cancels vibration, depending on the vibrate setting.
				// onStop always cancels vibration, broadcasts "alarm_audio_stop" only while an
				// activity is tracked, and then notifies AlarmRepository of the change.
				AlarmNotifier.AlarmPlayerCallback callback = new AlarmNotifier.AlarmPlayerCallback() {

					@Override
					public void onStart()
					{
						if (AlarmServiceManager.getInstance(context).isVibrate())
						{
							final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							// The pattern waits 500 ms, vibrates for 500 ms, and repeat index 0
							// loops this until cancel is called.
							vibrator.vibrate(new long[] { 500, 500 }, 0);
						} else
						{
							final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.cancel();
						}
					}

					@Override
					public void onStop()
					{
						final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.cancel();

						if (ActivityTracker.currentActivity != null)
						{
							Intent intent = new Intent("alarm_audio_stop");
							context.sendBroadcast(intent);
						}
						AlarmRepository.getInstance().notifyChanged();
					}
				};

				// If play returns false for the alarm's ringtone, it is tried once more with the
				// uri from getRingUri(context, 99), using the same timeout, silent flag and
				// callback.
				boolean isPlaying = AlarmNotifier.getInstance(context).play(alarm.ringtone, timeout, silent, true, callback);
				if (!isPlaying)
				{
					Uri defaultUri = TimeUtils.getRingUri(context, 99);
					AlarmNotifier.getInstance(context).play(defaultUri, timeout, silent, true, callback);
				}
			}
		};
		// Playback starts 500 ms after the activity is launched.
		DelayedTaskRunner.postDelayed(pendingRunnable, 500);
	}

	public static void showAlarmNotification(Context context, AlarmEntry alarm)
	{
		buildAlarmNotification(context, alarm);
	}

	/**
	 * setFlags replaces any flags IntentBuilder may have set. NO_USER_ACTION suppresses the
	 * user-leave hint in the activity being paused. The extras carry the alarm id, where the
	 * intent came from, and whether the screen is on when it is built.
	 */
	public static Intent buildReminderIntent(Context context, AlarmEntry alarm, boolean isFromNotification)
	{
		Intent intent = IntentBuilder.buildAlarmIntent(context, ReminderActivity.class, alarm.id);
		intent.setAction("cm_notify_reminder");

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		intent.putExtra("id", alarm.id);
		intent.putExtra("is_from_notification", isFromNotification);
		intent.putExtra("is_screen_on", MainActivity.isScreenOn());
		return intent;
	}

	/**
	 * Decides between overlapping alarms. Example: lastAlarm at 07:00 with 10 auto-silence
	 * minutes, and a new alarm at 07:05. Then 300 seconds is below 600, so lastAlarm has not timed
	 * out, and whichever alarm ranks lower is silenced, deleted, rescheduled and recorded as
	 * missed. If the new alarm came at 07:15 instead, 900 is at least 600, so the old alarm is
	 * left alone and the new one is shown.
	 */
	private static void handleReminder(Context context, AlarmEntry alarm)
	{
		if (lastAlarm != null)
		{
			// The reload lets the checks below see the stored state rather than the object kept
			// from earlier.
			lastAlarm = AlarmDataStore.getAlarmEntry(context.getContentResolver(), lastAlarm.id);
		}
		if (lastAlarm == null)
		{
			startReminderActivity(context, alarm);
			lastAlarm = alarm;
		} else if (lastAlarm.id == alarm.id && lastAlarm.alarmType == alarm.alarmType)
		{
			startReminderActivity(context, alarm);
			lastAlarm = alarm;
		} else if (lastAlarm.alarmState == 9 || lastAlarm.alarmState == 4 || lastAlarm.alarmState == 8)
		{
			startReminderActivity(context, alarm);
			lastAlarm = alarm;
		} else
		{
			long lastAlarmTime = lastAlarm.getCalendar().getTimeInMillis();
			long currentAlarmTime = alarm.getCalendar().getTimeInMillis();
			// The time gap is converted to seconds with integer division and compared with the
			// auto-silence minutes times 60.
			boolean isTimeOut = (currentAlarmTime - lastAlarmTime) / 1000 >= lastAlarm.getAutoSilenceMinutes(context) * 60;

			// The previous alarm's group ranks above this one and has not timed out: this alarm is silenced and rescheduled
			if (AlarmGroups.compare(lastAlarm.alarmType.getId(), alarm.alarmType.getId()) > 0 && !isTimeOut)
			{
				AlarmActionHandler.handleSilenced(context, alarm);
				// handleRescheduled receives the in-memory entry, so it still has the alarm's
				// fields after the row has been deleted.
				AlarmDataStore.deleteAlarmEntry(context.getContentResolver(), alarm.id);
				AlarmActionHandler.handleRescheduled(context, alarm);
				dispatchReminder(context, alarm);
			} else
			{
				// Otherwise the previous alarm is silenced unless it has timed out, and this one is shown
				if (!isTimeOut)
				{
					AlarmActionHandler.handleSilenced(context, lastAlarm);
					AlarmDataStore.deleteAlarmEntry(context.getContentResolver(), lastAlarm.id);
					AlarmActionHandler.handleRescheduled(context, lastAlarm);
					dispatchReminder(context, lastAlarm);
				}
				// Only this branch registers the alarm with ActivityTracker before showing it.
				ActivityTracker.trackAlarm(context, alarm);
				startReminderActivity(context, alarm);
				lastAlarm = alarm;
			}
		}
	}

	/**
	 * Set up the alarm clock status bar
	 */
	private static void buildAlarmNotification(Context context, AlarmEntry alarmAlert)
	{
		// Posts the firing-alarm notification under id 4096. The snooze button, the close button
		// and swiping the notification away all send "cm.notification.action.CLICK_ACTION" to this
		// package, with intent_button_id 1001 or 1002 and the alarm id. Tapping the body opens the
		// reminder with is_from_notification set to true.
		int iconResId = alarmAlert.alarmType.getIconRes();

		String name = alarmAlert.getLabelOrDefault(context);
		Calendar c = alarmAlert.getCalendar();
		// The date and the weekday are joined with no separator, and a single space comes before
		// the time.
		String time = TimeUtils.formatDate(c, context) + TimeUtils.formatWeekday(context, c) + " " + TimeUtils.formatTime(c);

		//===============Notification builder===================================================================================================================
		final NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent deleteIntent = new Intent("cm.notification.action.CLICK_ACTION");
		deleteIntent.putExtra("intent_button_id", 1002);
		deleteIntent.putExtra("intent_instance_id", alarmAlert.id);
		deleteIntent.setPackage(context.getPackageName());
		// The request codes 1001 and 1002 are fixed. With FLAG_UPDATE_CURRENT, each new post
		// therefore overwrites the alarm id in the previous intent's extras.
		PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, 1002, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//===========Intent==========================================================================================================================
		Intent clickIntent = buildReminderIntent(context, alarmAlert, true);

		PendingIntent pendingClickIntent = PendingIntent.getActivity(context, alarmAlert.hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		//===========builder===========
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createFiringChannel(context)).setSmallIcon(R.drawable.normal_ic_notification_common).setOngoing(true).setAutoCancel(true);

		RemoteViews notice = new RemoteViews(context.getPackageName(), R.layout.view_notification_main);
		notice.setImageViewResource(R.id.alarm_noti_icon, iconResId);
		notice.setTextViewText(R.id.alarm_noti_name, name);
		notice.setTextViewText(R.id.alarm_noti_time, time);

		notice.setViewVisibility(R.id.alarm_noti_snooze, View.VISIBLE);
		Intent snoozeServiceIntent = new Intent("cm.notification.action.CLICK_ACTION");
		snoozeServiceIntent.putExtra("intent_button_id", 1001);
		snoozeServiceIntent.putExtra("intent_instance_id", alarmAlert.id);
		snoozeServiceIntent.setPackage(context.getPackageName());
		PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(context, 1001, snoozeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notice.setOnClickPendingIntent(R.id.alarm_noti_snooze, pendingIntentSnooze);

		notice.setOnClickPendingIntent(R.id.alarm_noti_close, pendingIntentDelete);

		builder.setContentIntent(pendingClickIntent);
		builder.setDeleteIntent(pendingIntentDelete);

		Notification notification = null;
		// After build, the custom view becomes the big view on Jelly Bean and later, and also the
		// heads-up view on Lollipop and later. Older versions use getNotification, and every
		// version gets it as contentView below.
		if (DeviceUtils.JELLY_BEAN_OR_LATER)
		{
			builder.setPriority(Notification.PRIORITY_HIGH);
			if (DeviceUtils.LOLLIPOP_OR_LATER)
			{
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
			notification = builder.build();
			notification.bigContentView = notice;
			if (DeviceUtils.LOLLIPOP_OR_LATER)
			{
				notification.headsUpContentView = notice;
			}
		} else
		{
			notification = builder.getNotification();
		}

		notification.contentView = notice;
		mNM.notify(4096, notification);
	}

	/**
	 * Takes its context from MainApp, so it can be called without one. The icon is drawn through
	 * the background view while the foreground icon is hidden. The button broadcasts the
	 * close-flashlight action, with the intent's hashCode as its request code.
	 */
	public static void showFlashlightNotification()
	{
		Context context = MainApp.getInstance().getApplicationContext();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_singlebutton);
		remoteViews.setTextViewText(R.id.notifi_title, context.getResources().getString(R.string.flashlight_on));
		remoteViews.setTextViewText(R.id.notifi_descr, context.getResources().getString(R.string.flashlight_on_des));
		remoteViews.setImageViewResource(R.id.notifi_icon_bg, R.drawable.normal_ic_notification_fl);
		remoteViews.setViewVisibility(R.id.notifi_icon, View.GONE);

		Intent cancelIntent = new Intent("action_cm_notification_close_flashlight");
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, cancelIntent.hashCode(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createFlashChannel(context)).setOngoing(false).setContent(remoteViews).setSmallIcon(R.drawable.normal_ic_notification_flashlight_small).setAutoCancel(true);

		remoteViews.setOnClickPendingIntent(R.id.notifi_button, deletePendingIntent);
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			// The priority field is set by reflection after build. Any exception is printed, and
			// the notification is posted anyway.
			Class<?> cls = notification.getClass();
			Field field = cls.getField("priority");
			field.setInt(notification, Notification.PRIORITY_MAX);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The layout resource id also serves as the notification id, and
		// cancelFlashlightNotification uses the same id.
		notificationManager.cancel(R.id.notifi_flashlight);
		notificationManager.notify(R.id.notifi_flashlight, notification);
	}

	public static void cancelFlashlightNotification(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.id.notifi_flashlight);
	}

	public static void sendTimerHint(Context context)
	{
		Intent intent = new Intent("action_timer_hint");
		context.sendBroadcast(intent);
	}
}
