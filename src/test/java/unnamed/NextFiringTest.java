package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NextFiringTest {
    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;
    private static final long DAY = 24 * HOUR;

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static TimeOfDayTrigger daily(int hour, int minute, int bits) {
        TimeOfDayTrigger t = new TimeOfDayTrigger();
        t.setHour(hour);
        t.setMinute(minute);
        t.setRepeatSet(new RepeatSet(bits));
        return t;
    }

    @Test
    public void timeOfDay_passedToday_weekly_acrossWeekEnd() {
        long saturday10 = at(2025, 1, 4, 10, 0);
        // No repeat: 07:00 has passed, so tomorrow; 11:30 is still to come today.
        assertEquals(21 * HOUR, daily(7, 0, 0).timeUntil(saturday10));
        assertEquals(90 * MIN, daily(11, 30, 0).timeUntil(saturday10));
        // Monday only (bit 0): from Saturday over Sunday to Monday 07:00.
        assertEquals(DAY + 21 * HOUR, daily(7, 0, 1).timeUntil(saturday10));
        // Saturday only (bit 5), time passed: a week later.
        assertEquals(7 * DAY - 3 * HOUR, daily(7, 0, 1 << 5).timeUntil(saturday10));
    }

    @Test
    public void dateAlarm_and_dayOfMonth() {
        DayOfMonthRecurrence date = new DayOfMonthRecurrence();
        date.setYear(2025);
        date.setMonth(3);
        date.setDay(10);
        date.setHour(8);
        date.setMinute(30);
        assertEquals(at(2025, 3, 10, 8, 30) - at(2025, 3, 1, 8, 30), date.timeUntil(at(2025, 3, 1, 8, 30)));
        assertTrue(date.timeUntil(at(2025, 3, 11, 0, 0)) < 0);

        date.setRepeatSet(new RepeatSet(RepeatSet.MONTHLY));
        date.setDay(31);
        date.setMonth(1);
        // The 31st of every month: from February 10th the next is March 31st.
        assertEquals(at(2025, 3, 31, 8, 30) - at(2025, 2, 10, 0, 0), date.timeUntil(at(2025, 2, 10, 0, 0)));
        date.setRepeatSet(new RepeatSet(RepeatSet.YEARLY));
        assertEquals(at(2026, 1, 31, 8, 30) - at(2025, 2, 10, 0, 0), date.timeUntil(at(2025, 2, 10, 0, 0)));
    }

    @Test
    public void rrule_weeklyReminder() {
        AlarmTrigger trigger = new AlarmTrigger();
        trigger.setStartMillis(at(2025, 1, 1, 9, 0)); // a Wednesday
        trigger.setRule("FREQ=WEEKLY;BYDAY=MO,WE;UNTIL=20250115T000000Z");
        trigger.setOffset(10);
        // From Thursday the 2nd: Monday the 6th at 08:50 (ten minutes before 09:00).
        assertEquals(at(2025, 1, 6, 8, 50) - at(2025, 1, 2, 12, 0), trigger.timeUntil(at(2025, 1, 2, 12, 0)));
        // Monday 09:00 itself: its reminder passed, so Wednesday the 8th.
        assertEquals(2 * DAY - 10 * MIN, trigger.timeUntil(at(2025, 1, 6, 9, 0)));
        // After UNTIL nothing is left.
        assertTrue(trigger.timeUntil(at(2025, 1, 16, 0, 0)) < 0);

        trigger.repeat.unit = 2;
        trigger.repeat.end = 0;
        trigger.recalculate();
        assertEquals("FREQ=MONTHLY", trigger.getRule());
        assertEquals(at(2025, 2, 1, 8, 50) - at(2025, 1, 2, 0, 0), trigger.timeUntil(at(2025, 1, 2, 0, 0)));
    }
}
