/*
 * Shows a clock time in a centered TextView built in code, formatting a Calendar as hh:mm:ss or
 * HH:mm:ss according to the 12/24-hour setting read through TimeUtils. The time is set once from
 * the current moment at construction, and later changes come only through displayTime or
 * setTimeText. Tapping the text starts the screen saver through IntentBuilder and logs the event.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.EventTracker;
import unnamed.IntentBuilder;
import unnamed.TimeFormatter;
import unnamed.TimeUtils;

public class MainDigitalTimeView extends FrameLayout implements View.OnClickListener {

  /**
   * The pattern has no AM/PM marker, so 14:05:09 is shown as 02:05:09.
   */
  private static final DateFormat format12h = new SimpleDateFormat("hh:mm:ss");

  /**
   * Static, so every instance shares both formats; displayTime resets their zone to the current
   * default before each use.
   */
  private static final DateFormat format24h = new SimpleDateFormat("HH:mm:ss");

  private TextView timeText;

  public MainDigitalTimeView(Context context) {
    this(context, null);
  }

  public MainDigitalTimeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MainDigitalTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTextView();
    updateTime();
  }

  private void initTextView() {
    timeText = new TextView(getContext());
    timeText.setTextColor(Color.parseColor("#555555"));
    // A plain float size is in scaled pixels, so 50 follows the user's font scale.
    timeText.setTextSize(50f);
    // Loaded from the app's assets on every construction.
    Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Anton-Regular.ttf");
    timeText.setTypeface(font);

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    addView(timeText, lp);

    // The listener sits on the text, so only taps on the digits, not on the surrounding frame,
    // open the screen saver.
    timeText.setOnClickListener(this);
  }

  private void updateTime() {
    displayTime(Calendar.getInstance());
  }

  public void setTextColor(int color) {
    timeText.setTextColor(color);
  }

  public void setTimeText(String text) {
    timeText.setText(text);
  }

  public void displayTime(Calendar c) {
    String time;
    if (TimeUtils.is24Hour(getContext())) {
      format24h.setTimeZone(TimeZone.getDefault());
      time = TimeFormatter.format(c.getTime(), format24h);
    } else {
      format12h.setTimeZone(TimeZone.getDefault());
      time = TimeFormatter.format(c.getTime(), format12h);
    }

    setTimeText(time);
  }

  @Override
  public void onClick(View v) {
    IntentBuilder.startScreenSaver(MainApp.getInstance().getApplicationContext(), "home");
    EventTracker.logHomeDigitalClock();
  }
}
