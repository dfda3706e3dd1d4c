/*
 * Builds an hour-and-minute picker inside an editor row and keeps a selected hour (0–23) and
 * minute in step with it. setupContent inflates the picker layout and sets the pickers up for 24h
 * or 12h mode from the system setting. It seeds them from items[editIndex] when that entry exists,
 * then runs the shared value listener once. The listener rebuilds selectedHour and selectedMinute
 * from the pickers on each change and, unless write-back is turned off, copies them into the
 * edited alarm. setOriginHour and setOriginMinute push a time into the pickers, so they rely on
 * the pickers that setupContent creates.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.CustomNumberPicker;

import unnamed.TimeUtils;
import unnamed.ScreenUtils;

public class TimeEditorView extends EditorView {
	// Time select
	CustomNumberPicker amPmPicker = null;
	CustomNumberPicker hourPicker = null;
	CustomNumberPicker minutePicker = null;

	/**
	 * When true, each picker change is written straight into the edited alarm; when false, changes
	 * stay only in selectedHour and selectedMinute.
	 */
	private boolean canChangeBaseBean = true;

	/**
	 * Recorded only in the 24h branch of setupContent when an item is loaded; the 12h branch
	 * leaves them at 0.
	 */
	public int	initialHour = 0, initialMinute = 0;
	/**
	 * Stays -1 until a time is loaded or the listener runs; afterwards it holds a 24h hour from 0
	 * to 23.
	 */
	public int	selectedHour = -1;
	boolean showBottomLine = true;
	public int	selectedMinute = -1;

	// Labels for the 12h hour picker; index 0 shows "12"
	private String[] twelveHourLabels = {String.format("%02d", 12), String.format("%02d", 1), String.format("%02d", 2),
					String.format("%02d", 3), String.format("%02d", 4), String.format("%02d", 5), String.format("%02d", 6),
					String.format("%02d", 7), String.format("%02d", 8), String.format("%02d", 9),
					String.format("%02d", 10), String.format("%02d", 11)};

	public TimeEditorView(Context context) {
		super(context);
	}

	public TimeEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setmCanChangeBaseBean(boolean flag) {
		canChangeBaseBean = flag;
	}

	public void setContentBottomLineShow(boolean flag) {
		showBottomLine = flag;
	}

	@Override
	public void setupTitle() {
		// The title area and divider are hidden, so the row shows only the pickers.
		getCommonContent().setVisibility(View.GONE);
		getDivider().setVisibility(View.GONE);
	}

	@Override
	public void setupContent() {
		FrameLayout frameLayout = (FrameLayout)getContentView();

		// Inflated without a parent and added to the frame only at the end, after every picker is
		// configured.
		View contentView = inflater.inflate(R.layout.view_edit_time_select, null);

		if (!showBottomLine)
			contentView.findViewById(R.id.iv_bottom_line).setVisibility(View.GONE);
		else
			contentView.findViewById(R.id.iv_bottom_line).setVisibility(View.VISIBLE);

		amPmPicker = (CustomNumberPicker)contentView.findViewById(R.id.edit_am_pm_selector);
		hourPicker = (CustomNumberPicker)contentView.findViewById(R.id.picker_hour);
		minutePicker = (CustomNumberPicker)contentView.findViewById(R.id.picker_minute);

		hourPicker.setOnValueChangedListener(valueChangeListener);
		minutePicker.setOnValueChangedListener(valueChangeListener);

		if (TimeUtils.is24HourFormat(getContext())) { // 24h mode
			contentView.findViewById(R.id.edit_am_pm_selector_layout).setVisibility(View.GONE);
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(59);
			// The size check guards against a null, empty or too-short list; with no matching
			// entry the pickers keep their default values.
			if (items != null && items.size() > editIndex) {
				hourPicker.setValue(items.get(editIndex).alarm.getHour());
				minutePicker.setValue(items.get(editIndex).alarm.getMinute());
				initialHour = hourPicker.getValue();
				initialMinute = minutePicker.getValue();
			}

		} else { // 12H mode
			contentView.findViewById(R.id.edit_am_pm_selector_layout).setVisibility(View.VISIBLE);
			amPmPicker.setDisplayedValues(new String[] { "AM", "PM" });
			amPmPicker.setOnValueChangedListener(valueChangeListener);
			amPmPicker.setMaxValue(1);
			amPmPicker.setMinValue(0);
			amPmPicker.setFontStyle(Typeface.BOLD_ITALIC);

			// In 12h mode the hour picker holds 0–11 and shows twelveHourLabels, so value 0 reads
			// "12"; the AM/PM picker supplies the extra 12 hours.
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(11);

			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(59);
			if (items != null && items.size() > editIndex) {
				// Example: 15:30 gives PM (1), hour value 3 and minute 30; 0:05 gives AM, hour
				// value 0 shown as "12", and minute 5.
				if (items.get(editIndex).alarm.getHour() >= 12) {
					amPmPicker.setValue(1);
					hourPicker.setValue(items.get(editIndex).alarm.getHour() - 12);
				} else {
					hourPicker.setValue(items.get(editIndex).alarm.getHour());
					amPmPicker.setValue(0);
				}
				minutePicker.setValue(items.get(editIndex).alarm.getMinute());
			}
		}
		hourPicker.setFontStyle(Typeface.BOLD_ITALIC);
		minutePicker.setFontStyle(Typeface.BOLD_ITALIC);

		// Taken straight from the alarm, so the selection is correct even before the listener
		// recomputes it.
		if (items != null && items.size() > editIndex) {
			selectedHour = items.get(editIndex).alarm.getHour();
			selectedMinute = items.get(editIndex).alarm.getMinute();
		}

		hourPicker.setFontSize(ScreenUtils.dpToPx(24));
		amPmPicker.setFontSize(ScreenUtils.dpToPx(18));
		minutePicker.setFontSize(ScreenUtils.dpToPx(24));

		hourPicker.setmScaleFontSize(false);
		amPmPicker.setmScaleFontSize(false);
		minutePicker.setmScaleFontSize(false);

		hourPicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));
		amPmPicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));
		minutePicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));

		// Runs the listener once with a null picker so the 12h labels are applied and the
		// selection matches the pickers before display; the listener ignores its arguments.
		valueChangeListener.onValueChange(null, 0, 0);

		frameLayout.addView(contentView);
	}

	/**
	 * Shared by all three pickers; it rebuilds the whole selection from the current picker values
	 * rather than from the changed picker's newVal.
	 */
	CustomNumberPicker.OnValueChangedListener valueChangeListener = new CustomNumberPicker.OnValueChangedListener() {

		@Override
		public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {

			if (TimeUtils.is24HourFormat(getContext())) { // 24h
				selectedHour = hourPicker.getValue();
				selectedMinute = minutePicker.getValue();
			} else {
				if (amPmPicker.getValue() == 0) { // AM
					selectedHour = hourPicker.getValue();
					selectedMinute = minutePicker.getValue();
					hourPicker.setDisplayedValues(twelveHourLabels);
					hourPicker.setMaxValue(11);
					hourPicker.setMinValue(0);
				} else { // PM
					// PM adds 12: hour value 0 (shown "12") becomes 12, and value 11 becomes 23.
					selectedHour = hourPicker.getValue() + 12;
					selectedMinute = minutePicker.getValue();
					hourPicker.setDisplayedValues(twelveHourLabels);
					hourPicker.setMaxValue(11);
					hourPicker.setMinValue(0);
				}
			}
			// With canChangeBaseBean false the alarm is left alone, so only the caller decides
			// when to commit the time.
			if (items != null && items.size() > editIndex && canChangeBaseBean) {
				items.get(editIndex).alarm.setHour(selectedHour);
				items.get(editIndex).alarm.setMinute(selectedMinute);
			}
		}
	};

	@Override
	public void setupIcon() {
		
	}

	@Override
	public void setupDescription() {
		
	}

	/**
	 * Hours above 23 are clamped to 23; lower values pass through unchanged. In 12h mode, 18
	 * becomes PM with hour value 6.
	 */
	public void setOriginHour(int hour) {
		if(hour > 23)
			hour = 23;
		selectedHour = hour;
		if (TimeUtils.is24HourFormat(getContext())) { // 24h
			hourPicker.setValue(hour);
		} else {
			if (hour < 12) { // AM
				amPmPicker.setValue(0);
				hourPicker.setValue(hour);
			} else { // PM
				amPmPicker.setValue(1);
				hourPicker.setValue(hour - 12);
			}
		}
	}

	/**
	 * No clamping is done here, unlike setOriginHour.
	 */
	public void setOriginMinute(int minute) {
		minutePicker.setValue(minute);
		selectedMinute = minute;
	}
}
