/*
 * Header row of weekday labels whose order starts at the first day of week held by
 * AlarmServiceManager. updateDayLabels writes short day names into the children in that order.
 * highlightDay uses the same offset arithmetic to color the child for a given date, resetting all
 * others to normalColor first. setColors only stores colors, which show on the next highlight.
 * Every child must be a TextView, and highlighting needs a child at each index from 0 to 6.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

import java.util.Calendar;

import unnamed.AlarmServiceManager;

public class CalendarHeadView extends LinearLayout {
    private int normalColor = Color.WHITE;

    /**
     * Read from resources when the field initializer runs, right after the LinearLayout
     * constructor.
     */
    private int highlightColor = getResources().getColor(R.color.colorAccent);

    private TextView firstDayLabel;

    private TextView secondDayLabel;

    private TextView thirdDayLabel;

    private TextView fourthDayLabel;

    private TextView fifthDayLabel;

    private TextView sixthDayLabel;

    private TextView seventhDayLabel;

    public CalendarHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstDayLabel = (TextView) findViewById(R.id.tv_first);
        secondDayLabel = (TextView) findViewById(R.id.tv_second);
        thirdDayLabel = (TextView) findViewById(R.id.tv_third);
        fourthDayLabel = (TextView) findViewById(R.id.tv_fourth);
        fifthDayLabel = (TextView) findViewById(R.id.tv_fifth);
        sixthDayLabel = (TextView) findViewById(R.id.tv_sixth);
        seventhDayLabel = (TextView) findViewById(R.id.tv_seventh);
    }

    /**
     * Update the header labels, starting from the configured first day of week.
     */
    public void updateDayLabels() {
        int nViews = getChildCount();
        int firstDay = AlarmServiceManager.getInstance(
                getContext().getApplicationContext()).getFirstDayOfWeek();
        for (int i = 0; i < nViews; i++) {
            TextView view = (TextView) getChildAt(i);
            if (view != null) {
                // Maps the child index to a Calendar day constant 1..7: with firstDay 2 (Monday),
                // i = 0 gives 2 and i = 6 gives ((6 + 1) % 7) + 1 = 1, Sunday.
                view.setText(DateUtils.getDayOfWeekString(((i
                        + firstDay - 1) % 7) + 1, DateUtils.LENGTH_SHORTEST));
            }
        }
    }

    public void setHighLight(Calendar calendar) {
        highlightDay(calendar, highlightColor);
    }

    public void setColors(int normalColor, int highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    /**
     * Highlights the label for the day of week of the given calendar.
     */
    public void highlightDay(Calendar day, int highlightColor) {

        int calendarDay = day.get(Calendar.DAY_OF_WEEK);
        int firstDay = AlarmServiceManager
                .getInstance(MainApp.getInstance().getApplicationContext()).getFirstDayOfWeek();
        // The index is the forward distance from firstDay to calendarDay, wrapped into 0..6:
        // firstDay 2 with calendarDay 1 (Sunday) gives 1 - 2 + 7 = 6, the last label, and
        // calendarDay 4 gives 2.
        int index = firstDay - calendarDay;
        if (index <= 0) {
            index = calendarDay - firstDay;
        } else {
            index = calendarDay - firstDay + 7;
        }

        // un-highlight all first
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setTextColor(normalColor);
        }
        // highlight the one we want
        TextView view = (TextView) getChildAt(index);
        view.setTextColor(highlightColor);
    }
}
