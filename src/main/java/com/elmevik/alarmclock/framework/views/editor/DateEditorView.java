/*
 * Edits a year, month and day with three number pickers and writes them into the recurrence of the
 * item at editIndex. Every picker change goes through pickerListener, which cancels any pending
 * DateTask, records the picker values in the public fields and starts a new task. The task works
 * out the month's length and weekday name off the main thread. Its onPostExecute caps the day
 * picker's range, clamps the stored day, sets the weekday text and, when editable, copies the
 * fields into the recurrence. A superseded task that has not finished is cancelled, so it does not
 * reach onPostExecute.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.CustomNumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ScreenUtils;
import unnamed.TimeUtils;

public class DateEditorView extends EditorView {
    /**
     * Stay -1 until a picker change fills them. month runs from 1 to 12, not Calendar's 0 to 11.
     */
    public int year = -1;
    public int month = -1;
    public int day = -1;

    protected TextView weekIndicator = null;
    protected CustomNumberPicker yearPicker = null;
    protected CustomNumberPicker monthPicker = null;
    protected CustomNumberPicker dayPicker = null;

    /**
     * When false, tasks still update the day range and weekday text but leave the recurrence
     * untouched.
     */
    private boolean editable = true;
    private DateTask currentTask = null;

    /**
     * Reads all three pickers rather than only the changed one, so setupContent and setDate can
     * call it with a null picker and zero values to force a refresh.
     */
    CustomNumberPicker.OnValueChangedListener pickerListener = new CustomNumberPicker.OnValueChangedListener() {
        @Override
        public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
            if (currentTask != null) {
                // A cancelled AsyncTask does not deliver to onPostExecute, so a result for an
                // older date cannot overwrite a newer one.
                currentTask.cancel(true);
            }

            int year = yearPicker.getValue();
            int month = monthPicker.getValue();
            int day = dayPicker.getValue();

            currentTask = new DateTask();
            currentTask.execute(year, month, day);

            // Set right after the task starts, so by the time onPostExecute runs these fields may
            // hold a newer change than the task was started with.
            DateEditorView.this.year = year;
            DateEditorView.this.month = month;
            DateEditorView.this.day = day;
        }
    };

    public DateEditorView(Context context) {
        super(context);
    }

    public DateEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupIcon() {
    }

    @Override
    public void setupTitle() {
        getCommonContent().setVisibility(View.GONE);
        getDivider().setVisibility(View.GONE);
    }

    @Override
    public void setupContent() {
        final FrameLayout contentView = (FrameLayout) getContentView();

        final View view = inflater.inflate(R.layout.view_edit_time_select, null);

        yearPicker = (CustomNumberPicker) view.findViewById(R.id.edit_am_pm_selector);
        monthPicker = (CustomNumberPicker) view.findViewById(R.id.picker_hour);
        dayPicker = (CustomNumberPicker) view.findViewById(R.id.picker_minute);
        weekIndicator = (TextView) view.findViewById(R.id.tv_week_indicator);

        weekIndicator.setVisibility(View.VISIBLE);

        yearPicker.setMaxValue(2035);
        yearPicker.setMinValue(1900);
        yearPicker.setDisplayDigits(3);

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setDisplayDigits(3);

        dayPicker.setMinValue(1);
        // Read from the pickers before any value is set, so this maximum is only provisional. The
        // first DateTask replaces it with the length of the month actually shown.
        final int daysInMonth = TimeUtils.daysInMonth(yearPicker.getValue(), monthPicker.getValue());
        Calendar calendar = Calendar.getInstance();
        dayPicker.setMaxValue(daysInMonth);
        dayPicker.setDisplayDigits(3);

        yearPicker.setOnValueChangedListener(pickerListener);
        monthPicker.setOnValueChangedListener(pickerListener);
        dayPicker.setOnValueChangedListener(pickerListener);

        yearPicker.setFontSize(ScreenUtils.dip2px(24));
        monthPicker.setFontSize(ScreenUtils.dip2px(24));
        dayPicker.setFontSize(ScreenUtils.dip2px(24));

        yearPicker.setmScaleFontSize(false);
        monthPicker.setmScaleFontSize(false);
        dayPicker.setmScaleFontSize(false);

        yearPicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));
        monthPicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));
        dayPicker.setFontColor(getContext().getResources().getColor(R.color.edit_text_highlight));

        // Values are read from items[editIndex], the item the task writes.
        if (items != null && items.size() > editIndex) {
            monthPicker.setValue(items.get(editIndex).recurrence.getMonth());
            yearPicker.setValue(items.get(editIndex).recurrence.getYear());
            dayPicker.setValue(items.get(editIndex).recurrence.getDay());
        } else {
            // Calendar months are 0-based, hence the +1 to match the picker's range of 1 to 12.
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
            yearPicker.setValue(calendar.get(Calendar.YEAR));
            dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        }

        // Without items the fields stay -1 here, but the listener call below fills them from the
        // pickers anyway.
        if (items != null && items.size() > editIndex) {
            year = yearPicker.getValue();
            month = monthPicker.getValue();
            day = dayPicker.getValue();
        }
        // Starts the first task, which sets the weekday text and corrects the day range.
        pickerListener.onValueChange(null, 0, 0);

        contentView.addView(view);
    }

    public void setEditable(boolean e) {
        editable = e;
    }

    /**
     * month is 1-based. The refresh runs only once dayPicker exists, that is after setupContent;
     * before that the call changes nothing.
     */
    public void setDate(int year, int month, int day) {
        if (yearPicker != null) {
            yearPicker.setValue(year);
        }
        if (monthPicker != null) {
            monthPicker.setValue(month);
        }
        if (dayPicker != null) {
            dayPicker.setValue(day);
            pickerListener.onValueChange(null, 0, 0);
        }
    }

    @Override
    public void setupDescription() {
    }

    class DateTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Params arrive from pickerListener as boxed Integers in the order year, month, day.
            int year = (Integer) params[0];
            int month = (Integer) params[1];
            int day = (Integer) params[2];

            int daysInMonth = TimeUtils.daysInMonth(year, month);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());
            String dateString = dateFormat.format(new Date(calendar.getTimeInMillis()));

            // Packed as year, month, day, daysInMonth, weekday; onPostExecute reads the values
            // back by these positions.
            return new Object[]{year, month, day, daysInMonth, dateString};
        }

        @Override
        protected void onPostExecute(Object result) {
            final Object[] infos = (Object[]) result;
            final int daysInMonth = (Integer) infos[3];
            final int year = (Integer) infos[0];
            final int month = (Integer) infos[1];
            // Clamps a day past the month's end; for example, day 31 in April becomes 30.
            final int day = Math.min((Integer) infos[2], daysInMonth);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Formatted again from the clamped day, because the background result used the
            // unclamped one. In a lenient Calendar, 31 April rolls over to 1 May.
            SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());
            String dateString = dateFormat.format(new Date(calendar.getTimeInMillis()));

            // Limits the day picker to the month's length, e.g. 29 for February 2024, and passes on
            // the day it then shows.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(daysInMonth);
            DateEditorView.this.day = day;

            weekIndicator.setText(dateString);

            // Year and month come from the fields, which may already hold a newer change, while
            // day is the clamped value set just above.
            if (items != null && items.size() > editIndex && editable) {
                items.get(editIndex).recurrence.setYear(DateEditorView.this.year);
                items.get(editIndex).recurrence.setMonth(DateEditorView.this.month);
                items.get(editIndex).recurrence.setDay(DateEditorView.this.day);
            }
        }
    }
}
