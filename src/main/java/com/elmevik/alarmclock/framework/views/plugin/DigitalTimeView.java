/*
 * Shows an hour and a minute as two flip-digit DigitalView children laid out horizontally, with a
 * fixed-width Space between them. Construction inflates the children, sizes the gap from a
 * dimension resource and fills in the current time once without animation; later changes arrive
 * only through setTime and setNumColor.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Space;

import com.elmevik.alarmclock.R;

import java.util.Calendar;

import unnamed.TimeUtils;

/**
 * Displays time in digital form (used in Bedside)
 */
public class DigitalTimeView extends LinearLayout {

    private DigitalView hourView;
    private DigitalView minuteView;
    private Space separator;

    public DigitalTimeView(Context context) {
        this(context, null);
    }

    public DigitalTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);

        // Inflating with a null root drops any layout params from the XML, so addView gives the
        // child this layout's default params.
        hourView = (DigitalView) LayoutInflater.from(getContext()).inflate(R.layout.view_bedside_clock_number, null);
        addView(hourView);

        separator = new Space(getContext());
        addView(separator);

        minuteView = (DigitalView) LayoutInflater.from(getContext()).inflate(R.layout.view_bedside_clock_number, null);
        addView(minuteView);

        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.digital_time_margin);
        setMargin(margin);

        refreshTime();
    }

    private void setMargin(int margin) {
        // The cast holds because addView already gave the separator LinearLayout params; their
        // width is the gap between hour and minute.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separator.getLayoutParams();
        params.width = margin;
    }

    private void refreshTime() {
        Calendar calendar = Calendar.getInstance();

        int hour;

        if (TimeUtils.is24HourFormat(getContext())) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // Calendar.HOUR counts 0 to 11, so midnight and noon read 0 and are shown as 12. For
            // example, 00:30 shows as 12:30.
            hour = calendar.get(Calendar.HOUR);

            if (hour == 0) {
                hour = 12;
            }
        }

        setTime(hour, calendar.get(Calendar.MINUTE), false);
    }

    public void setNumColor(int color) {
        hourView.setColorFilter(color);
        minuteView.setColorFilter(color);
    }

    public void setTime(int hour, int min, boolean animate) {
        // Splits each value into tens and ones, e.g. hour 9 and minute 5 become the digits 0,9 and
        // 0,5.
        hourView.setValue(hour / 10, hour % 10, animate);
        minuteView.setValue(min / 10, min % 10, animate);
    }
}
