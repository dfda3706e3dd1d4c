package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.plugin.UnlockOperationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Drives the alarm reminder screen for a host activity, which forwards its lifecycle callbacks and
 * intents here.
 */
public class AlarmReminderView {
	// Activity instance
	private Activity activity = null;

	// Time views
	private TextView eventView, hourView, ampmView, dateView;
	private RelativeLayout adLayout;
	private View rootView, closeView;
	private ImageView eventIcon;

	// Unlock view
	private UnlockOperationView unlockView;

	// Intent filter and broadcast receiver for TIME_TICK and audio stop events
	private IntentFilter intentFilter;
	private AlarmBroadcastReceiver receiver;

	// Extra alarm info
	private long alarmIdExtra;
	private AlarmEntry alarm;
	private boolean isScreenOn;
	private String eventText;
	private Runnable pendingTask = null;

	/**
	 * Default constructor
	 *
	 * @param activity Activity
	 */
	public AlarmReminderView(Activity activity) {
		// Set activity instance
		this.activity = activity;
	}

	/**
	 * On activity create
	 */
	public void onCreate() {
		// Bind views
		bindViews();

		// Prepare intent filter for broadcast receiver
		intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// Custom action; the sender must broadcast this exact string.
		intentFilter.addAction("alarm_audio_stop");

		receiver = new AlarmBroadcastReceiver();

		// Load alarm and init ui
		loadAlarm(activity.getIntent());
	}

	private View findView(int id) {
		return activity.findViewById(id);
	}

	private Context getAppContext() {
		return MainApp.getContext();
	}

	private void syncAlarmService() {
		// Reminder-group alarms and an absent alarm never restart the alarm service.
		if (alarm == null || alarm.alarmType.getId() == AlarmGroups.REMINDER.getId()) {
			return;
		}

		AlarmServiceManager.getInstance(activity).restartService();
	}

	/**
	 * Bind views to xml
	 */
	private void bindViews() {
		// Root layout of this activity
		rootView = findView(R.id.layout_root);
		// Event text view
		eventView = (TextView) findView(R.id.tv_event);
		// Hour view
		hourView = (TextView) findView(R.id.time_hour);

		// Date and AM/PM
		dateView = (TextView) findView(R.id.tvDate);
		ampmView = (TextView) findView(R.id.tv_time_mode);

		adLayout = (RelativeLayout) findView(R.id.ad_all);
		closeView = findView(R.id.close_view);

		// Unlock view
		unlockView = (UnlockOperationView) findView(R.id.layout_unlock);
		eventIcon = (ImageView) findView(R.id.iv_event);
		unlockView.bindTouch(unlockView);
		unlockView.setLinstener(new UnlockOperationView.UnlockActionListener() {
			@Override
			public void onNap() {
				EventTracker.logAlarmClockSleep();

				// Snoozing clears alarm before finishing, so release() does not post the alarm
				// notification again.
				Intent snoozeIntent = IntentBuilder.buildStateIntent(activity, "tag_snooze", alarmIdExtra, 4);
				activity.sendBroadcast(snoozeIntent);

				AlarmNotifier.getInstance(activity).cancelNotification();

				alarm = null;

				activity.finish();
			}

			@Override
			public void onClose() {
				dismissAlarm();
			}
		});
	}

	/**
	 * Activity onNewIntent callback
	 *
	 * @param intent Intent
	 */
	public void onNewIntent(Intent intent) {
		loadAlarm(intent);
	}

	/**
	 * Load alarm according to extras from intent
	 *
	 * @param intent Intent
	 */
	private synchronized void loadAlarm(Intent intent) {
		if (intent == null) return;

		// Read extras
		alarmIdExtra = intent.getLongExtra("id", 0);
		// Defaults to true when absent, which skips the screen-timeout change on audio stop.
		isScreenOn = intent.getBooleanExtra("is_screen_on", true);

		boolean isTriggerFromNotification = intent.getBooleanExtra("is_from_notification", false);
		if(isTriggerFromNotification){
			EventTracker.logAlarmClockNoticeShown();
		} else {
			EventTracker.logAlarmClockShown();
		}

		// Query alarm
		AlarmEntry queriedAlarm = AlarmDataStore.getAlarmEntry(activity.getContentResolver(), alarmIdExtra);

		// Alarm not found, close activity
		if (queriedAlarm == null) {
			activity.finish();

			return;
		}

		alarm = queriedAlarm;

		final AlarmGroups alarmGroup = AlarmGroups.fromId(alarm.alarmType.getId());

		// Event icon
		eventIcon.setImageResource(alarmGroup.getIconRes());

		// Disable nap for groups marked NO_NAP
		unlockView.setArrowsVisible(!alarmGroup.supports(AlarmGroups.NO_NAP));

		int snoozeTimes = AlarmRepository.getInstance().getSnoozeTimes(alarm);
		if (alarm.alarmType.getId() == AlarmGroups.SNOOZE.getId()) {
			int snoozeLimit = AlarmDataStore.getSnoozeTimes(activity, alarm.alarmId);

			// Snoozed as many times as the editor's snooze count (-1: no limit): no more nap
			if (snoozeLimit != -1 && snoozeTimes >= snoozeLimit) {
				unlockView.setArrowsVisible(false);
			}
		} else {
			// Adjust views' layout
			adjustLayout(adLayout, closeView);
		}

		// Load event text
		eventText = TimeUtils.formatEventTitle(activity, alarm.alarmId, alarmGroup);

		eventView.setText(eventText);

		// Turn on screen
		ScreenWakeHelper.acquire(activity);

		// Sync alarm service if needed
		syncAlarmService();
	}

	/**
	 * Activity onResume callback, register receiver & update views
	 */
	public void onResume() {
		// Update time
		refreshTime();

		// Register broadcast receiver
		activity.registerReceiver(receiver, intentFilter);

		// Resume unlock view
		if (unlockView != null) {
			unlockView.resumeAnimation();
		}

		// Stop ringtone
		AlarmRingtoneManager.getInstance(activity).stopRingtone();

		// Cancel notification
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 4096.
		notificationManager.cancel(4096);

		// Cancel set timer
		DelayedTaskRunner.cancel(pendingTask);
		pendingTask = null;
	}

	/**
	 * Activity onPause callback
	 */
	public void onPause() {
		// Cancel
		if (alarm != null && alarm.alarmType.getId() != AlarmGroups.REMINDER.getId()) {
			AlarmNotifier.getInstance(activity).cancelNotification();
		}

		// Pause animations in unlock view
		if (unlockView != null) {
			unlockView.pauseAnimations();
		}
	}

	/**
	 * Event listener: dismiss button click
	 */
	public void dismissAlarm() {
		dismiss(true);
	}

	/**
	 * Dismiss alarm
	 *
	 * @param finish boolean
	 */
	public void dismiss(boolean finish) {
		if (alarm != null) {
			// Track
			EventTracker.logAlarmClockClose();

			// Dismiss
			Intent intent = IntentBuilder.buildStateIntent(activity, "tag_dismiss", alarmIdExtra, 9);
			activity.sendBroadcast(intent);

			// Cancel
			AlarmNotifier.getInstance(activity).cancelNotification();
		}

		// Cleared on every path, so release() will not show the alarm notification after a
		// dismiss.
		alarm = null;

		if (finish) {
			activity.finish();
		}
	}

	public void release() {
		// Cancel pending task
		if (pendingTask != null) {
			DelayedTaskRunner.cancel(pendingTask);
			pendingTask = null;
		}

		// A still-set alarm means it was neither dismissed nor snoozed, so its notification is
		// shown again while its firing rings (not yet missed).
		if (alarm != null) {
			// Update statistics
			EventTracker.getInstance(MainApp.getInstance()).logPosition("reminder_stop", alarm.remindMode + "");

			// Show alarm notification
			AlarmEntry row = AlarmDataStore.getAlarmEntry(activity.getContentResolver(), alarm.id);
			if (row != null && row.alarmState == 1) {
				NotificationHelper.showAlarmNotification(activity, alarm);
			}
		}

		// Release screen wake
		ScreenWakeHelper.release();
	}

	public void unregisterReceiverSafely(){
		// unregisterReceiver throws if the receiver is not registered, for example when onResume
		// never ran.
		try {
			// Unregister receiver
			activity.unregisterReceiver(receiver);
		} catch(Exception ignored) {}
	}

	private void refreshTime() {
		Calendar c = Calendar.getInstance();

		String time = TimeUtils.formatTime(c, activity);
		String ampm = TimeUtils.getAmPm(activity, c).trim();

		// Update views
		hourView.setText(time);
		ampmView.setText(ampm);

		// Year-month-day followed by the abbreviated weekday, in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd E");
		Date date = new Date(c.getTimeInMillis());
		dateView.setText(format.format(date));
	}

	private void adjustLayout(ViewGroup linearLayout, View closeView) {
	}

	/**
	 * AlarmBroadcastReceiver - updates time on TIME_TICK and handles alarm audio stop events
	 */
	class AlarmBroadcastReceiver extends BroadcastReceiver {
		private AlarmBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_TIME_TICK)) {
				refreshTime();
			} else if (action.equals("alarm_audio_stop")) {
				// Shorten screen off timeout, restore the previous value after a delay
				if (!isScreenOn) {
					// Only when the screen was off at trigger time: the timeout is set to 15000 ms
					// and restored 20000 ms later. Writing system settings can throw without
					// permission, which is caught.
					try {
						final int screenTimeout = android.provider.Settings.System.getInt(
								activity.getContentResolver(),
								android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
						android.provider.Settings.System.putInt(
								activity.getContentResolver(),
								android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
								15000);

						// The 20 s delay outlasts the 15 s timeout, so the screen can turn off
						// before the old value returns.
						DelayedTaskRunner.runDelayed(new Runnable() {
							@Override
							public void run() {
								android.provider.Settings.System.putInt(
										activity.getContentResolver(),
										android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
										screenTimeout);

							}
						}, 20000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Dropping keep-screen-on lets the system timeout apply after audio stops.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
