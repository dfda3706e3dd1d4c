/*
 * A week row that can draw its seven cells shifted down by a pixel offset without changing its
 * layout. MonthView uses this to slide the selected row. setDateViews fills the cells, marking
 * every day as in-month.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.DayInfo;

public class RowView extends LinearLayout {
	private float offset;

	public RowView(Context context) {
		this(context, null);
	}

	public RowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	public void setOffest(float offset) {
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The canvas is shifted back after the children are drawn, so later drawing is not moved.
		// Only rendering moves; touch areas stay at the laid-out positions.
		canvas.translate(0, offset);
		super.dispatchDraw(canvas);
		canvas.translate(0, -offset);
	}

	public void setDateViews(DayInfo[] dates) {
		for (int i=0; i<7; ++i) {
			SimpleCellView cell = (SimpleCellView) getChildAt(i);

			cell.setDay(dates[i].day, dates[i].text);
			// The in-month flag is always true here, whatever dates[i].inMonth holds.
			cell.setInMonth(true, dates[i].highlighted);
			cell.setHasEvent(dates[i].hasEvent);
			cell.setSelecting(dates[i].selecting);
		}
	}


}
