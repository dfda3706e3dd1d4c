/*
 * A single day cell whose tv_name text shows the day number. Its setters restyle the text from the
 * current calendar theme. setHasEvent reads the inMonth flag stored by setInMonth, so setInMonth
 * must run first. A click, once past the shared throttle, turns the stored day into a Calendar and
 * passes it to CalendarController.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import java.util.Calendar;
import java.util.Locale;

import unnamed.CalendarController;
import unnamed.ClickThrottle;
import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.ThemeConfig;
import unnamed.ThemeManager;
import unnamed.TimeUtils;

public class SimpleCellView extends RelativeLayout {
	private TextView nameView;

	private int day;
	private boolean inMonth;

    public SimpleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// nameView is assigned only here, so any setter called before inflation finishes throws.
    	nameView = (TextView) findViewById(R.id.tv_name);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!ClickThrottle.getInstance().tryAcquire()) {
            		return;
				}
                // The select call is made twice, first with the one-argument overload and then
                // with false.
                Calendar calendar = TimeUtils.calendarOf(day);
                CalendarController.getInstance().select(calendar);
                CalendarController.getInstance().select(calendar, false);
            }
        });
    }

    /**
     * day is the value used when the cell is clicked, and text is the number shown. String.format
     * with the default locale may render the number in locale-specific digits.
     */
    public void setDay(int day, int text) {
    	this.day = day;

		nameView.setText(String.format(Locale.getDefault(), "%d", text));
	}

	public void setInMonth(boolean inMonth, boolean hightlight) {
		final ThemeConfig.CalendarTheme theme = ThemeManager.getInstance().getConfiguredItem().getConfig().calendar;
		this.inMonth = inMonth;

        // In-month days use the highlight or normal color; days outside the month always use the
        // out-of-month color, whatever the highlight flag.
        if (this.inMonth) {
            if (hightlight) {
                nameView.setTextColor(theme.highlightColor);
            } else {
                nameView.setTextColor(theme.normalColor);
            }
        } else {
            nameView.setTextColor(theme.outMonthColor);
        }
    }

    public void setHasEvent(boolean hasEvent) {
        final ThemeConfig.CalendarTheme theme = ThemeManager.getInstance().getConfiguredItem().getConfig().calendar;

        Drawable drawable;
        if (hasEvent) {
            if (inMonth) {
                drawable = getResources().getDrawable(R.drawable.cs_ic_calendar_hasevent);
                drawable.setColorFilter(theme.normalColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = getResources().getDrawable(R.drawable.cs_ic_calendar_nohaveevent);
            }
        } else {
        	// Cells without an event still get a bottom drawable, the transparent one, with the
        	// same kind of bounds.
        	drawable = getResources().getDrawable(R.drawable.cs_ic_calendar_transparent);
        }
        // Negative bounds lift the bottom drawable above its slot. For an intrinsic height of 8,
        // the top is -10 and the bottom is -2, so the mark sits overlapping the lower edge of the
        // text.
        drawable.setBounds(0, (int)(-drawable.getIntrinsicHeight()*1.25f),
				drawable.getIntrinsicWidth(), (int)(-drawable.getIntrinsicHeight()*0.25f));

        nameView.setCompoundDrawables(null, null, null, drawable);
    }

    public void setSelecting(boolean selecting) {
        ConfiguredItem themeConfig = ThemeManager.getInstance().getConfiguredItem();
        // A selected cell gets the theme's focus background looked up by theme name, with the
        // bundled focus drawable as the third argument. Clearing selection removes the background
        // entirely.
        if (selecting) {
            nameView.setBackgroundDrawable(
                    DrawableProvider.getInstance().getDrawable(themeConfig.getThemeName(),
                            themeConfig.getConfig().calendar.focusBackground,
                            R.drawable.cs_ic_calendar_day_focus)
            );
        } else {
        	nameView.setBackgroundDrawable(null);
        }
    }
}
