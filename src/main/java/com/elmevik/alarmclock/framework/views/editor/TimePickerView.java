/*
 * Shows an alarm's time as an editor row and opens pop-up dialogs for choosing a time. setupTitle
 * formats the time of items[0] into the row title and makes a click open createEditDialog for that
 * entry. Both dialog builders wrap a TimeEditorView, with write-back turned off, and add an OK
 * button. 200 ms after OK is tapped, the handler either commits the selection to the alarm list,
 * rejecting a time another entry already has, or hands it to a TimeSetListener. The static weak
 * instance lets the edit dialog refresh the title of the row that last ran setupIcon.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleTextView;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.PopupDialog;
import unnamed.TimeUtils;
import unnamed.Alarm;
import unnamed.DelayedTaskRunner;
import unnamed.ScreenUtils;
import unnamed.AlarmEvent;

public class TimePickerView extends EditorView {
	public TimePickerView(Context context) {
		super(context);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * No content area is built; the row shows only the icon and the title.
	 */
	@Override
	public void setupContent() {
	}

	@Override
	public void setupIcon() {
		ImageView eventIcon = (ImageView)getEventIcon();
		if (eventIcon != null) {
			eventIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_timeset));
		}
		// Static so the edit dialog can refresh this row's title after OK. Only the view that last
		// ran this method gets refreshed; it is held weakly so a closed screen's row is not kept.
		instance = new WeakReference<TimePickerView>(this);
	}

	@Override
	public void setupTitle() {
		TextView eventTitle = (TextView)getEventTitle();
		// Only entry 0 is shown and edited, even when the list holds more entries.
		if (eventTitle != null && items != null && items.size() > 0) {
			eventTitle.setText(TimeUtils.format(items.get(0).alarm.getHour(), items.get(0).alarm.getMinute()));
			eventTitle.setTextSize(16);
			getTitleView().setVisibility(View.GONE);
		}

		// With no items, no click listener is set here.
		if (items != null && items.size() > 0)
			setClickListner(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Start edit picker
					TimePickerView.createEditDialog(activity, model, items, 0);
				}
			});
	}

	@Override
	public void setupDescription() {
		
	}

	/**
	 * Null until setupIcon runs; the OK handler checks both the reference and its target before
	 * use.
	 */
	private static WeakReference<TimePickerView> instance;

	/**
	 * Opens an edit dialog for items[editIndex]. Moving the pickers changes only the editor's own
	 * selection; the alarm is written only in the OK handler, after the duplicate check.
	 */
	public static Dialog createEditDialog(final Activity activity, Alarm model, final List<AlarmEvent> items, final int editIndex) {
		final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);

		final TimeEditorView editor = new TimeEditorView(activity);

		// Set before init so the index is already in place for anything init does with items.
		editor.setEditIndex(editIndex);

		editor.init(activity, model, items);

		// Turned off after init, so picker moves in the dialog no longer write into the alarm.
		editor.setmCanChangeBaseBean(false);

		RippleTextView okButton = new RippleTextView(activity);
		okButton.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
		okButton.setText(activity.getResources().getString(R.string.common_ok));
		okButton.setTextColor(activity.getResources().getColor(R.color.edit_tip_textcolor));
		okButton.setTextSize(16);
		okButton.setAllCaps(true);
		okButton.setGravity(Gravity.CENTER);

		editor.addView(okButton);

		// Layout params exist only once the button has been added, so its size is set after
		// addView.
		okButton.getLayoutParams().height = ScreenUtils.dpToPx(56);
		okButton.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		builder.setContentView(editor);

		final Dialog dialog = builder.create();

		// Clears the side and bottom padding of the dialog root while keeping its top padding.
		builder.rootView.setPadding(0, builder.rootView.getPaddingTop(), 0, 0);

		// Content height is 56dp + 150dp, e.g. 206 px at density 1.
		editor.getContentView().getLayoutParams().height = ScreenUtils.dpToPx(56) + ScreenUtils.dpToPx(150);
		((LinearLayout.LayoutParams)editor.getContentView().getLayoutParams()).setMargins(0, 0, 0, 0);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The commit runs 200 ms after the tap, through DelayedTaskRunner, not inside the
				// click itself.
				DelayedTaskRunner.postDelayed(new Runnable() {
					public void run() {

						// A duplicate keeps the dialog open and the alarm unchanged; only a toast
						// is shown.
						if (isDuplicateTime(items, editIndex, editor.selectedHour, editor.selectedMinute)) {
							Toast.makeText(activity, activity.getResources().getString(R.string.invalid_msg_addalarm_duplicate), Toast.LENGTH_SHORT).show();
							return;
						}

						if (items != null && items.size() > editIndex) {
							items.get(editIndex).alarm.setHour(editor.selectedHour);
							items.get(editIndex).alarm.setMinute(editor.selectedMinute);
							// Refreshes the row that last ran setupIcon, which is not necessarily
							// the row that opened this dialog.
							if (instance != null && instance.get() != null)
								instance.get().setupTitle();
						}

						dialog.dismiss();
					}
				}, 200);
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * Opens a standalone time dialog not tied to any alarm list: the editor gets no model or
	 * items, is seeded from hour and minute, and OK reports the selection to listener.
	 */
	public static Dialog createTimeDialog(Activity activity, int hour, int minute, final TimeSetListener listener) {
		final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);

		final TimeEditorView editor = new TimeEditorView(activity);

		editor.init(activity, null, null);

		// Must follow init, since these calls use the pickers that setupContent creates.
		editor.setOriginHour(hour);
		editor.setOriginMinute(minute);

		editor.setmCanChangeBaseBean(false);
		RippleTextView okButton = new RippleTextView(activity);
		okButton.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
		okButton.setText(activity.getResources().getString(R.string.common_ok));
		okButton.setTextColor(activity.getResources().getColor(R.color.edit_tip_textcolor));
		okButton.setTextSize(16);
		okButton.setGravity(Gravity.CENTER);

		editor.addView(okButton);

		okButton.getLayoutParams().height = ScreenUtils.dpToPx(56);
		okButton.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		okButton.setBackgroundColor(0xfff8f8f8);

		builder.setContentView(editor);

		final Dialog dialog = builder.create();

		builder.rootView.setPadding(0, builder.rootView.getPaddingTop(), 0, 0);

		editor.getContentView().getLayoutParams().height = ScreenUtils.dpToPx(56) + ScreenUtils.dpToPx(150);
		((LinearLayout.LayoutParams)editor.getContentView().getLayoutParams()).setMargins(0, 0, 0, 0);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DelayedTaskRunner.postDelayed(new Runnable() {
					public void run() {
						// listener must be non-null; it receives a 24h hour, e.g. 7 PM as 19.
						listener.onTimeSet(editor.selectedHour, editor.selectedMinute);
						dialog.dismiss();
					}
				}, 200);
			}
		});
		dialog.show();

		return dialog;
	}

	public interface TimeSetListener {
		public void onTimeSet(int hour, int minute);
	}

	/**
	 * Returns true when any entry other than editIndex already has this hour and minute. Example:
	 * with items at 7:00 and 8:00, moving index 1 to 7:00 matches index 0 and returns true, while
	 * moving index 0 to 7:00 matches only itself and returns false.
	 */
	private static boolean isDuplicateTime(List<AlarmEvent> items, int editIndex, int hour, int minute) {
		// A one-entry list has nothing to clash with; items must be non-null here.
		if (items.size() == 1)
			return false;

		int index = 0;

		for (AlarmEvent event : items) {
			if (event.alarm.getHour() == hour && event.alarm.getMinute() == minute && editIndex != index)
				return true;
			index++;
		}

		return false;
	}
}
