/*
 * Drives a settings screen. init builds the labels, fetches AlarmServiceManager and AlarmNotifier
 * and registers with AlarmRepository, then bindViews wires each view to this object as its click,
 * checked-change or seek-bar listener. Switch and picker changes write straight into
 * AlarmServiceManager, which onPause saves before telling the repository that data changed. The
 * alarm volume bar plays a looping ringtone while it is dragged, so the new level can be heard.
 * Turning the calendar switch on either asks for calendar permission or queues an alarm refresh;
 * the loading view shown meanwhile is hidden when the repository reports action 4 or when the
 * permission is denied.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.RadioView;
import com.elmevik.alarmclock.framework.views.widget.SwitchButton;
import com.snail.utilsdk.permission.RunTimePermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the settings screen. It binds the switches, pickers and the alarm volume bar to
 * AlarmServiceManager, and it listens to AlarmRepository to end the loading state of calendar
 * refreshes.
 */
public class BedsideSettingsPresenter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		ItemsBinder {

	private AppCompatActivity 									activity;
	private AppCompatSeekBar 									volumeSeekBar;
	private SwitchButton 										ringtoneSwitch;
	private SwitchButton 										vibrationSwitch;
	private SwitchButton 										hourFormatSwitch;
	private SwitchButton 										reminderSwitch;
	private SwitchButton 										notificationSwitch;
	private SwitchButton                                        calendarSwitch;
    private View                                                calendarParent;
	private SwitchButton                                        bedsideAutoSwitch;
	private AlarmServiceManager                                settings;
	private TextView                                            startWeekText;
	private TextView 											bedsideStartText;
	private TextView 											bedsideEndText;
	private TextView                                            bedsideDurationText;
	private TextView                                            chargeDurationText;
	private View                                                bedsideStartLayout;
	private View                                                bedsideEndLayout;
	private View 												aboutLayout;

	private AudioManager audioManager;
	private int 		 maxVolume;
	/**
	 * Holds the bar position (twice the stream volume) after onWindowFocusChanged, but holds the
	 * stream volume itself after onStopTrackingTouch.
	 */
	private int			 currentVolume;

	/**
	 * On the first focus gain this is still false while setProgress runs, so that initial progress
	 * callback does not write the stream volume back.
	 */
	private boolean 			volumeTracking = false;
	/**
	 * Holds five entries in a fixed order; TimeUtils.durationToIndex and indexToDuration map
	 * stored durations to and from these positions.
	 */
	private List<String>		durationLabels;
	/**
	 * A position chosen in the start-week dialog also indexes AlarmServiceManager.weekValues.
	 */
	private List<String>		weekLabels;
	private AlarmNotifier       ringtonePlayer;

	/**
	 * Null until bindViews runs, and each use checks for null first.
	 */
	private View loadingView = null;

	/**
	 * Only stores the activity; init must run after the activity's content view is set, because it
	 * looks views up by id.
	 */
	public BedsideSettingsPresenter(AppCompatActivity activity) {
		this.activity = activity;
	}

	private View findView(int resId) {
		return activity.findViewById(resId);
	}

	private android.view.Window getActivityWindow() {
		return activity.getWindow();
	}

	private Resources getActivityResources() {
		return activity.getResources();
	}

	/**
	 * Order matters: settings and durationLabels must exist before bindViews, which reads both to
	 * fill the switches and texts.
	 */
	public void init() {
		Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
		SystemBarUtils.clearFullscreenFlag(getActivityWindow());
		int statusBarHeight = SystemBarUtils.getStatusBarHeight();
		// Grows the toolbar by the status bar height and pads its top by the same amount, so its
		// content sits below the status bar once the fullscreen flag is cleared.
		toolbar.getLayoutParams().height += statusBarHeight;
		toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
				// The up button finishes this screen and starts the default tab screen instead of
				// only returning to the previous one.
				activity.startActivity(IntentBuilder.buildDefaultTabIntent(activity,""));
			}
		});
		settings = AlarmServiceManager.getInstance(MainApp.getInstance().getApplicationContext());
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// prepare week labels
		weekLabels = new ArrayList<>(AlarmServiceManager.weekLabelIds.length);
		for(int i = 0;i<AlarmServiceManager.weekLabelIds.length;i++) {
			weekLabels.add(activity.getResources().getString(AlarmServiceManager.weekLabelIds[i]));
		}
		// prepare duration labels
		durationLabels = new ArrayList<>(5);
		durationLabels.add("5 "+getActivityResources().getString(R.string.label_minutes));
		durationLabels.add("10 "+getActivityResources().getString(R.string.label_minutes));
		durationLabels.add("30 "+getActivityResources().getString(R.string.label_minutes));
		durationLabels.add("1 "+getActivityResources().getString(R.string.edit_lang_hour));
		durationLabels.add(getActivityResources().getString(R.string.bedside_time_continue));
		ringtonePlayer = AlarmNotifier.getInstance(activity);

        // Registered before bindViews runs; onPause removes it only when the screen is finishing
        // or being recreated.
        AlarmRepository.getInstance().addListener(this);

        bindViews();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// 获取手机可控最大音量
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			// The bar runs at twice the stream's resolution: with a maximum alarm volume of 7 the
			// bar spans 0 to 14, and a stream volume of 5 shows as position 10.
			volumeSeekBar.setMax(maxVolume * 2);
			// 获取当前音量值
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)*2;
			volumeSeekBar.setProgress(currentVolume);
			volumeTracking = true;
		}
	}

	/**
	 * Re-reads AlarmServiceManager into the views and hides the calendar row. The reminder and
	 * notification switches and the start-week text are not read again here.
	 */
	public void refresh() {
		calendarParent.setVisibility(View.GONE);
		ringtoneSwitch.setChecked(settings.isRingtoneOn());
		vibrationSwitch.setChecked(settings.isVibrationOn());
		hourFormatSwitch.setChecked(settings.isHourFormat());
		bedsideAutoSwitch.setChecked(settings.isBedsideAuto());
		if(bedsideAutoSwitch.isChecked()) {
			bedsideStartLayout.setVisibility(View.VISIBLE);
			bedsideEndLayout.setVisibility(View.VISIBLE);
		} else {
			bedsideStartLayout.setVisibility(View.GONE);
			bedsideEndLayout.setVisibility(View.GONE);
		}
		// This switch shows settings.isCalendarOn, on only with the permission. If this call changes
		// the state while the listener is attached, the layout_calendar case in onCheckedChanged
		// may run.
		calendarSwitch.setChecked(settings.isCalendarOn() && PermissionHelper.hasCalendarPermission(activity));
		bedsideStartText.setText(TimeUtils.formatTime(activity,AlarmServiceManager.getInstance(activity).getBedsideStart()));
		bedsideEndText.setText(TimeUtils.formatTime(activity,AlarmServiceManager.getInstance(activity).getBedsideEnd()));
		bedsideDurationText.setText(durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getBedsideDuration())));
		chargeDurationText.setText(durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getChargeDuration())));
		((RippleRelativeLayout)findView(R.id.layout_bedside_start)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_end)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_duration)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_charge_duration)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		setRootMargins(0, SystemBarUtils.getNavigationBarHeight(activity));
	}

	public void onPause() {
		// Persists the values that the switches and pickers set; notifyChanged then informs the
		// repository's listeners, and any preview ringtone left playing by the volume bar is
		// stopped.
		settings.save();
		// A finishing or recreated screen stops listening for the calendar refresh here.
		if (activity.isFinishing() || activity.isChangingConfigurations()) {
			AlarmRepository.getInstance().removeListener(this);
		}
		AlarmRepository.getInstance().notifyChanged();
		if(ringtonePlayer.isPlaying()) ringtonePlayer.stop();
	}

	/**
	 * 调整root布局边距，适应导航键
	 */
	private void setRootMargins(int topMargin,int bottomMargin) {
		// Requires layout_root to sit in a CoordinatorLayout, or the cast fails; the margins are
		// written into the view's existing params object.
		CoordinatorLayout.LayoutParams rootParams = (CoordinatorLayout.LayoutParams) findView(R.id.layout_root).getLayoutParams();
		rootParams.topMargin = topMargin;
		rootParams.bottomMargin = bottomMargin;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Bar positions map to stream volume by halving: progress 9 sets volume 4, so positions 8
		// and 9 give the same level. fromUser is ignored, so changes made in code apply too once
		// tracking is on.
		if (volumeTracking) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress / 2, 0);
		}
	}

	/**
	 * Clears any completion listener left by an earlier drag, so the preview is not stopped in the
	 * middle of this drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 开始监听滑动
		ringtonePlayer.getPlayer().setOnCompletionListener(null);
		// Starts the ringtone from getRingtoneUri(activity, -1) only when nothing is playing; it
		// then loops for as long as the finger stays down.
		if(!ringtonePlayer.isPlaying()) {
			Uri ringtoneUri = TimeUtils.getRingtoneUri(activity,-1);
			ringtonePlayer.play(ringtoneUri, 1000000000,false,true,null);
		}
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress() / 2, 0);
		ringtonePlayer.getPlayer().setLooping(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Turning looping off lets the current pass end on its own, and the completion listener
		// set below then stops the player. A new drag before that point clears the listener again.
		ringtonePlayer.getPlayer().setLooping(false);
		// 设置停止时的音量大小
		currentVolume = seekBar.getProgress()/2;
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
		ringtonePlayer.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				ringtonePlayer.stop();
			}
		});
	}


	/**
	 * Dispatches by view id. Each case writes the matching setting, and every case except the
	 * notification switch also logs through EventTracker.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.sb_ringtone:
				EventTracker.logSettingRingtone(isChecked);
				settings.setRingtoneOn(isChecked);
				break;

			case R.id.sb_vibration:
				EventTracker.logSettingVibration(isChecked);
				settings.setVibrationOn(isChecked);
				break;

			case R.id.sb_notification:
				// The switch on means mode 0 and off means mode 1; bindViews reads the mode back
				// the same way.
				settings.setNotificationMode(isChecked?0:1);
				break;
				
			case R.id.sb_hour_format:
				EventTracker.logSettingHours(isChecked);
				settings.setHourFormat(isChecked);
				break;

			case R.id.sb_bedside_auto:
				EventTracker.logSettingBedside(isChecked);
				settings.setBedsideAuto(isChecked);
				if(isChecked) {//显示床头闹钟相关配置项
					bedsideStartLayout.setVisibility(View.VISIBLE);
					bedsideEndLayout.setVisibility(View.VISIBLE);
				} else {
					bedsideStartLayout.setVisibility(View.GONE);
					bedsideEndLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.sb_reminder:
				EventTracker.getInstance(activity).logPosition("schedule", isChecked?"on":"off");
				settings.setReminderOn(isChecked);
				break;

            // The setting is stored as on even while a permission request is pending, and
            // onRequestPermissionsResult unchecks the switch if it is denied. Turning the switch
            // off takes the else branch, so alarms are refreshed either way.
            case R.id.layout_calendar:
                settings.setCalendarOn(isChecked);
                EventTracker.logSettingCalendar(isChecked);
				if(!PermissionHelper.hasCalendarPermission(activity)&&isChecked) {
					PermissionHelper.requestCalendarPermission(activity);
				} else {
					//refreshAlarms刷新闹钟
					DelayedTaskRunner.runDelayed(new Runnable() {
						@Override
						public void run() {
							AlarmRepository.getInstance().refreshAlarms(MainApp.getInstance());
						}
					});
				}
				// The loading view is shown on both paths; onItemsChanged action 4 or a permission
				// denial hides it again.
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
                break;
		
		}
	}

	/* 系统返回的权限请求结果 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Only request code 0 is handled. An empty grantResults array counts as granted, since the
		// loop never sets granted to false.
		if (requestCode == 0) {
			boolean granted = true;
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					granted = false;
					break;
				}
			}
			if (granted) {
				//refreshAlarms刷新闹钟
				DelayedTaskRunner.runDelayed(new Runnable() {
					@Override
					public void run() {
						AlarmRepository.getInstance().refreshAlarms(MainApp.getInstance());
					}
				});
			} else {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// Unchecking may re-enter onCheckedChanged with false, which stores the setting as
				// off and queues a refresh.
				calendarSwitch.setChecked(false);
				// If the rationale check returns false for any permission in
				// PermissionHelper.permissions, the settings guide is shown instead. The system
				// returns false there after a "don't ask again" denial.
				boolean shouldShowRequestPermissionRationale = true;
				for (String permission: PermissionHelper.permissions){
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
						shouldShowRequestPermissionRationale = false;
						break;
					}
				}
				if (!shouldShowRequestPermissionRationale){
					RunTimePermissionUtils.showSettingsGuide(activity);
				}
			}

		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_bedside_start:
				// Bedside times are minutes since midnight: 1350 splits into hour 22 and minute
				// 30, and onTimeSet rebuilds it as 22*60+30.
				int hourOfDay = AlarmServiceManager.getInstance(activity).getBedsideStart()/60;
				int minOfHour = (AlarmServiceManager.getInstance(activity).getBedsideStart()%60);
				TimePickerView.createTimeDialog(activity, hourOfDay, minOfHour, new TimePickerView.TimeSetListener() {
					@Override
					public void onTimeSet(int hourOfDay, int minOfHour) {
						int time =hourOfDay*60+minOfHour;
						AlarmServiceManager.getInstance(activity).setBedsideStart(time);
						bedsideStartText.setText(TimeUtils.formatTime(activity,time));
					}
				}).show();
				break;

			case R.id.layout_bedside_end:
				int endHourOfDay = AlarmServiceManager.getInstance(activity).getBedsideEnd()/60;
				int endMinOfHour = (AlarmServiceManager.getInstance(activity).getBedsideEnd()%60);
				TimePickerView.createTimeDialog(activity, endHourOfDay, endMinOfHour, new TimePickerView.TimeSetListener() {
					@Override
					public void onTimeSet(int hourOfDay, int minOfHour) {
						int time =hourOfDay*60+minOfHour;
						AlarmServiceManager.getInstance(activity).setBedsideEnd(time);
						bedsideEndText.setText(TimeUtils.formatTime(activity,time));
					}
				}).show();
				break;

			case R.id.layout_bedside_duration:
				// The dialog reference is final and built before the listener is set, so
				// onItemSelected can dismiss it; the selected position is turned back into a
				// duration by indexToDuration.
				final PopupDialog.PopupDialogBuilder durationBuilder = new PopupDialog.PopupDialogBuilder(activity);
				RadioView durationView = new RadioView(activity);
				durationView.setItems(durationLabels, durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getBedsideDuration())));
				durationBuilder.setView(durationView);
				final PopupDialog durationDialog = durationBuilder.build();
				durationView.setItemSelectListener(new RadioView.ItemSelectListener() {

					@Override public void onItemSelected(String label, int position) {
						AlarmServiceManager.getInstance(activity).setBedsideDuration(TimeUtils.indexToDuration(position));
						bedsideDurationText.setText(durationLabels.get(position));
						durationDialog.dismiss();
					}
				});
				durationDialog.show();
				break;

			case R.id.layout_start_week:
				final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
				RadioView radioView = new RadioView(activity);
				radioView.setItems(weekLabels, settings.getStartWeek());
				builder.setView(radioView);
				final PopupDialog dialog = builder.build();
				radioView.setItemSelectListener(new RadioView.ItemSelectListener() {

					@Override public void onItemSelected(String label, int position) {
						// The chosen position indexes weekValues for the stored value, while the
						// shown text comes from weekLabels at the same position.
						AlarmServiceManager.getInstance(activity).setStartWeek(AlarmServiceManager.weekValues[position]);
						startWeekText.setText(weekLabels.get(position));
						dialog.dismiss();
					}
				});
				dialog.show();
				break;

			case R.id.layout_bedside_charge_duration:
				final PopupDialog.PopupDialogBuilder chargeBuilder = new PopupDialog.PopupDialogBuilder(activity);
				RadioView chargeView = new RadioView(activity);
				chargeView.setItems(durationLabels, durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getChargeDuration())));
				chargeBuilder.setView(chargeView);
				final PopupDialog chargeDialog = chargeBuilder.build();
				chargeView.setItemSelectListener(new RadioView.ItemSelectListener() {

					@Override public void onItemSelected(String label, int position) {
						AlarmServiceManager.getInstance(activity).setChargeDuration(TimeUtils.indexToDuration(position));
						chargeDurationText.setText(durationLabels.get(position));
						chargeDialog.dismiss();
					}
				});
				chargeDialog.show();
				break;

			case R.id.layout_about:
				// Tapping About only logs the click; no screen is opened here.
				EventTracker.logSettingPrivacyClick();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemsChanged(List list, int action, Object... extras) {
		// Only action 4 is acted on. The hide is posted through DelayedTaskRunner.runLater instead
		// of being done inline, and AlarmActionHandler.notifyLoaded follows it.
		switch (action) {
			case 4:
				//loadingBar隐藏
				if(loadingView!=null) {
					DelayedTaskRunner.runLater(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							AlarmActionHandler.notifyLoaded(MainApp.getInstance());
						}
					});
				}
				break;
		}
	}

	/**
	 * The calendar switch gets its listener only after its stored state is set, so loading that
	 * state cannot reach the layout_calendar case and start a permission request or a refresh.
	 */
	private void bindViews() {
		volumeSeekBar = (AppCompatSeekBar) findView(R.id.seekbar_volume);
		ringtoneSwitch = (SwitchButton) findView(R.id.sb_ringtone);
		vibrationSwitch = (SwitchButton) findView(R.id.sb_vibration);
		hourFormatSwitch = (SwitchButton) findView(R.id.sb_hour_format);
		reminderSwitch = (SwitchButton) findView(R.id.sb_reminder);
		// Looked up by layout_calendar, the same id that onCheckedChanged switches on.
		calendarSwitch = (SwitchButton) findView(R.id.layout_calendar);
        calendarParent = findView(R.id.calendarParent);
		notificationSwitch = (SwitchButton) findView(R.id.sb_notification);
		loadingView =  findView(R.id.ly_loading);
		bedsideAutoSwitch = (SwitchButton) findView(R.id.sb_bedside_auto);
		bedsideStartLayout = findView(R.id.layout_bedside_start);
		bedsideStartLayout.setOnClickListener(this);
		bedsideStartText = (TextView) findView(R.id.tv_bedside_start);
		bedsideEndLayout = findView(R.id.layout_bedside_end);
		bedsideEndLayout.setOnClickListener(this);
		bedsideEndText = (TextView) findView(R.id.tv_bedside_end);
		findView(R.id.layout_bedside_duration).setOnClickListener(this);
		bedsideDurationText = (TextView) findView(R.id.tv_bedside_duration);
		findView(R.id.layout_bedside_charge_duration).setOnClickListener(this);
		chargeDurationText = (TextView) findView(R.id.tv_bedside_charge_duration);
		findView(R.id.layout_start_week).setOnClickListener(this);
		startWeekText = (TextView) findView(R.id.tv_start_week_content);
		aboutLayout = findView(R.id.layout_about);
		aboutLayout.setOnClickListener(this);

		volumeSeekBar.setOnSeekBarChangeListener(this);
		ringtoneSwitch.setOnCheckedChangeListener(this);
		vibrationSwitch.setOnCheckedChangeListener(this);
		hourFormatSwitch.setOnCheckedChangeListener(this);
		bedsideAutoSwitch.setOnCheckedChangeListener(this);
		reminderSwitch.setOnCheckedChangeListener(this);
		notificationSwitch.setOnCheckedChangeListener(this);

		ringtoneSwitch.setCheckedImmediately(settings.isRingtoneOn());
		vibrationSwitch.setCheckedImmediately(settings.isVibrationOn());
		hourFormatSwitch.setCheckedImmediately(settings.isHourFormat());
		reminderSwitch.setCheckedImmediately(settings.isReminderOn());
		notificationSwitch.setCheckedImmediately(settings.getNotificationMode() == 0);

		bedsideAutoSwitch.setCheckedImmediately(settings.isBedsideAuto());

        // Unlike refresh, this reads isCalendarOn without the permission check.
        calendarSwitch.setCheckedImmediately(settings.isCalendarOn());
        calendarSwitch.setOnCheckedChangeListener(this);
        
		if(bedsideAutoSwitch.isChecked()) {//显示床头闹钟相关配置项
			bedsideStartLayout.setVisibility(View.VISIBLE);
			bedsideEndLayout.setVisibility(View.VISIBLE);
		} else {
			bedsideStartLayout.setVisibility(View.GONE);
			bedsideEndLayout.setVisibility(View.GONE);
		}
		startWeekText.setText(settings.getStartWeek());
		bedsideStartText.setText(TimeUtils.formatTime(activity,AlarmServiceManager.getInstance(activity).getBedsideStart()));
		bedsideEndText.setText(TimeUtils.formatTime(activity,AlarmServiceManager.getInstance(activity).getBedsideEnd()));
		bedsideDurationText.setText(durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getBedsideDuration())));
		chargeDurationText.setText(durationLabels.get(TimeUtils.durationToIndex(AlarmServiceManager.getInstance(activity).getChargeDuration())));

		((RippleRelativeLayout)findView(R.id.layout_bedside_start)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_end)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_duration)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		((RippleRelativeLayout)findView(R.id.layout_bedside_charge_duration)).getEffect().setColor(getActivityResources().getColor(R.color.edit_press_state));
		setRootMargins(0,SystemBarUtils.getNavigationBarHeight(activity));
	}
}
