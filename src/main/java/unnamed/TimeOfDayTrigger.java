/*
 * Specializes AlarmQuery to a daily time of day, adding a snooze count that defaults to 3. clone
 * and duplicate both route through copy, which casts the superclass duplicate result. The
 * next-time methods build a target Calendar at the stored hour and minute, then delegate day
 * selection to TimeUtils.nextOccurrence with the schedule.
 */
package unnamed;

import android.database.Cursor;

import java.util.Calendar;

public class TimeOfDayTrigger extends AlarmQuery {
    private int snoozeTimes = 3;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This returns the same typed copy that duplicate produces.
        return this.copy();
    }

    @Override
    public AlarmQuery duplicate() throws CloneNotSupportedException {
        return this.copy();
    }

    public int getSnoozeTimes() {
        return this.snoozeTimes;
    }

    public void setSnoozeTimes(int snoozeTimes) {
        this.snoozeTimes = snoozeTimes;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        // getColumnIndex returns -1 when the column is absent, so snoozeTimes then keeps its
        // current value.
        int i = c.getColumnIndex("snoozeTimes");
        if (i >= 0) {
            snoozeTimes = c.getInt(i);
        }
    }

    @Override
    void resetToDefault() {
        // Only the event is reset here, and snoozeTimes is left unchanged.
        this.setEvent(EventUri.TIME_OF_DAY);
    }

    @Override
    public long nextTimeFromNow() {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // Seconds and milliseconds keep their current values.
        target.set(Calendar.HOUR_OF_DAY, this.getHour());
        target.set(Calendar.MINUTE, this.getMinute());
        // target holds today's date with the stored hour and minute, and nextOccurrence chooses
        // the actual day.
        return TimeUtils.nextOccurrence(this.getSchedule(), now, target);
    }

    @Override
    public long nextTimeFromNow(long timeMillis) {
        Calendar from = Calendar.getInstance();
        // The search starts from the given instant instead of now.
        from.setTimeInMillis(timeMillis);
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, this.getHour());
        target.set(Calendar.MINUTE, this.getMinute());
        return TimeUtils.nextOccurrence(this.getSchedule(), from, target);
    }

    public TimeOfDayTrigger copy() throws CloneNotSupportedException {
        // This relies on super.duplicate returning a TimeOfDayTrigger, or the cast throws
        // ClassCastException.
        return (TimeOfDayTrigger)super.duplicate();
    }
}
