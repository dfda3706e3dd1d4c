package unnamed;

import android.database.Cursor;

import java.util.Calendar;

/**
 * Alarm query for a given day of a given month, optionally in a given year.
 */
public class DayOfMonthRecurrence extends AlarmQuery {

    private int aheadReminderMode = 0;

    /** Days of advance notice by aheadReminderMode, as advance_notice_labels name them. */
    private static final int[] AHEAD_DAYS = {0, 1, 3, 7};

    /**
     * clone and copy both go through duplicate, so aheadReminderMode is carried into the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public AlarmQuery copy() throws CloneNotSupportedException {
        return duplicate();
    }

    public int getAheadReminderMode() {
        return aheadReminderMode;
    }

    public void setAheadReminderMode(int aheadReminderMode) {
        this.aheadReminderMode = aheadReminderMode;
    }

    @Override
    void resetToDefault() {
        alarmType = AlarmGroups.DATE;
    }

    @Override
    public void readFromCursor(Cursor c) {
        super.readFromCursor(c);
        int i = c.getColumnIndex("aheadReminderMode");
        if (i >= 0) {
            aheadReminderMode = c.getInt(i);
        }
    }

    @Override
    void initColumns() {
        setColumns(AlarmCalendarContract.CALENDAR_COLUMNS);
    }

    @Override
    public long getMillisUntilAlarm() {
        Calendar now = Calendar.getInstance();
        Calendar alarm = Calendar.getInstance();

        // A year of 0 means no fixed year, and the current year is kept.
        if (getYear()!=0) alarm.set(Calendar.YEAR, getYear());
        alarm.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
        // getMonth is 1-based and Calendar.MONTH is 0-based, so 3 becomes 2. Seconds and
        // milliseconds are left from the current time.
        alarm.set(Calendar.MONTH, getMonth()-1);
        alarm.set(Calendar.HOUR_OF_DAY, getHour());
        alarm.set(Calendar.MINUTE, getMinute());

        return TimeUtils.millisBetween(getMode(), now, alarm);
    }

    @Override
    public long getMillisUntilAlarm(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        Calendar alarm = (Calendar) calendar.clone();

        if (getYear()!=0) alarm.set(Calendar.YEAR, getYear());

        alarm.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
        alarm.set(Calendar.MONTH, getMonth()-1);
        alarm.set(Calendar.HOUR_OF_DAY, getHour());
        alarm.set(Calendar.MINUTE, getMinute());

        // Advance notice: the firing comes that many days before the next date that is at least
        // that many days away.
        int ahead = AHEAD_DAYS[aheadReminderMode];
        calendar.add(Calendar.DAY_OF_YEAR, ahead);
        alarm.setTimeInMillis(calendar.getTimeInMillis() + TimeUtils.millisBetween(getMode(), calendar, alarm));
        alarm.add(Calendar.DAY_OF_YEAR, -ahead);
        return alarm.getTimeInMillis() - millis;
    }

    public DayOfMonthRecurrence duplicate() throws CloneNotSupportedException {
        DayOfMonthRecurrence recurrence = (DayOfMonthRecurrence) super.copy();
        recurrence.aheadReminderMode = aheadReminderMode;

        return recurrence;
    }
}
