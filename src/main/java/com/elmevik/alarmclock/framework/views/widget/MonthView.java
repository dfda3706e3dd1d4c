/*
 * Lays out a month as six RowView children of seven SimpleCellView each. setDateViews copies a 6×7
 * DayInfo matrix into the cells. setSelectedCalendar works out which row holds the selected date,
 * and setOffset uses that row to translate it and fade the rows below. Because setOffset does
 * nothing until a row is selected, setSelectedCalendar must run first. reset undoes every alpha
 * and offset change.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import unnamed.CalendarUtil;
import unnamed.DayInfo;

public class MonthView extends LinearLayout {
	private RowView selectedRow;
	private int selectedRowIndex = -1;

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	public void setDateViews(DayInfo[][] dates) {
		// Assumes at least six RowView children and a dates array of at least 6×7; anything
		// smaller throws.
		for (int i=0; i<6; ++i) {
			RowView row = (RowView) getChildAt(i);

			for (int j=0; j<7; ++j) {
				SimpleCellView cell = (SimpleCellView) row.getChildAt(j);
				DayInfo date = dates[i][j];

				cell.setDay(date.day, date.text);
				cell.setInMonth(date.inMonth, date.highlighted);
				cell.setHasEvent(date.hasEvent);
				cell.setSelecting(date.selecting);
			}
		}
	}

	public void setSelectedCalendar(Calendar calendar) {
		int offset = CalendarUtil.getWeekdayOffset(calendar);
		// The day index plus the weekday offset, divided by seven, gives the row. For example,
		// offset 3 and day 5 give (5+3-1)/7 = 1, the second row, while day 4 gives 6/7 = 0.
		int rowIndex = (calendar.get(Calendar.DAY_OF_MONTH) + offset -1) / 7;

		// The row view is re-fetched only when the index changes.
		if (rowIndex != selectedRowIndex) {
			selectedRowIndex = rowIndex;
			selectedRow = (RowView) getChildAt(selectedRowIndex);
		}
	}

	public void setOffset(int offset) {
		if (selectedRow == null) {
			return;
		}

		// The offset is measured against the selected row's top, and negative results are clamped
		// to 0. With offset 150 and top 120, the row is drawn 30 px lower; with offset 100, it
		// stays in place.
		int selectedRowOffset = offset - selectedRow.getTop();

		if (selectedRowOffset >= 0) {
			selectedRow.setOffest(selectedRowOffset);
		} else {
			selectedRow.setOffest(0);
		}

		// show the selected row and the rows before it fully
		for (int i=0; i<=selectedRowIndex; ++i) {
			RowView row = (RowView) getChildAt(i);

			row.setAlpha(1f);
			row.setVisibility(View.VISIBLE);
		}

		// fade the rows after the selected one
		for (int i=selectedRowIndex+1; i<6; ++i) {
			RowView row = (RowView) getChildAt(i);

			// Opacity drops as the offset approaches each row's top. For a row at top 300, offset
			// 150 gives alpha about 0.5, and from offset 300 on the row is fully transparent,
			// because alpha is capped at 1.
			float alpha = (offset + 0.01f) / row.getTop();
			if (alpha > 1f) {
				alpha = 1f;
			}

			row.setAlpha(1 - alpha);
		}
	}

	public void reset() {
		for (int i=0; i<6; ++i) {
			RowView row = (RowView) getChildAt(i);
			row.setAlpha(1);
			row.setOffest(0);
			row.setVisibility(View.VISIBLE);
		}
	}
}
