/*
 * Builds the month grid through CalendarController.select and getDataSource().getMonthDates() and
 * checks it under both week starts set with setStartWeek. The grid is read as rows of seven
 * DayInfo cells, with text holding the day number and inMonth marking the shown month.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The month grid of the calendar page: where the month starts and what fills the rest. */
@RunWith(RobolectricTestRunner.class)
public class CalendarGridTest {
    private Application app;
    private CalendarController controller;

    @Before
    public void setUp() {
        MainScreen.reset();
        app = RuntimeEnvironment.getApplication();
        controller = CalendarController.getInstance();
    }

    private DayInfo[][] grid(int year, int month) {
        Calendar day = Calendar.getInstance();
        // Day 10 lies inside any month, so selecting it shows that month's grid.
        day.set(year, month, 10);
        controller.select(day, true);
        return controller.getDataSource().getMonthDates();
    }

    @Test
    public void monthStartsInTheColumnOfItsFirstWeekday() {
        for (int firstDay : new int[]{Calendar.MONDAY, Calendar.SUNDAY}) {
            AlarmServiceManager.getInstance(app).setStartWeek(firstDay);
            Set<Integer> weekdaysSeen = new HashSet<>();
            // Months of 2021 are walked from January until the 1st has fallen on all seven
            // weekdays, so every starting column is checked under each week start.
            for (int month = 0; weekdaysSeen.size() < 7; month++) {
                Calendar first = Calendar.getInstance();
                first.clear();
                first.set(2021, month, 1);
                weekdaysSeen.add(first.get(Calendar.DAY_OF_WEEK));
                // Column of the 1st, counted from the week start: with a Monday start and a Friday
                // 1st (Calendar 6), (6 - 2 + 7) % 7 = 4; the + 7 keeps the value non-negative when
                // the weekday number is below the start, as Sunday (1) under Monday.
                int column = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;

                DayInfo[][] grid = grid(first.get(Calendar.YEAR), first.get(Calendar.MONTH));
                assertEquals(1, grid[0][column].text);
                assertTrue(grid[0][column].inMonth);
                assertEquals(firstDay, TimeUtils.calendarOf(grid[0][0].day).get(Calendar.DAY_OF_WEEK));
                // The days before are the previous month's last ones.
                Calendar before = (Calendar) first.clone();
                // Walks left from the 1st, stepping a copy back one day per cell, so each leading
                // cell must show the previous month's dates in order.
                for (int i = column - 1; i >= 0; i--) {
                    before.add(Calendar.DAY_OF_MONTH, -1);
                    assertFalse(grid[0][i].inMonth);
                    assertEquals(before.get(Calendar.DAY_OF_MONTH), grid[0][i].text);
                }
            }
        }
    }

    /** February 2021 has 28 days from a Monday: four full weeks, then two of March. */
    @Test
    public void monthOfTwentyEightDaysIsFollowedByTheNextMonth() {
        AlarmServiceManager.getInstance(app).setStartWeek(Calendar.MONDAY);
        DayInfo[][] grid = grid(2021, Calendar.FEBRUARY);
        // 42 cells in six rows of seven: with a Monday start, cells 0 to 27 hold February 1 to 28,
        // and from cell 28 onward i - 27 gives March 1 to 14.
        for (int i = 0; i < 42; i++) {
            DayInfo cell = grid[i / 7][i % 7];
            assertEquals(i < 28, cell.inMonth);
            assertEquals(i < 28 ? i + 1 : i - 27, cell.text);
        }
        AlarmServiceManager.getInstance(app).setStartWeek(Calendar.SUNDAY);
        grid = grid(2021, Calendar.FEBRUARY);
        // With a Sunday start the Monday 1st moves to column 1, so January 31 leads row 0, and
        // February 28, a Sunday, leads row 4 followed by March 1.
        assertEquals(31, grid[0][0].text);
        assertEquals(1, grid[0][1].text);
        assertEquals(28, grid[4][0].text);
        assertEquals(1, grid[4][1].text);
        assertFalse(grid[4][1].inMonth);
    }
}
