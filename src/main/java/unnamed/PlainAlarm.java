package unnamed;

import java.util.Calendar;

/**
 * A row of the healthy table: one time of a group alarm (kind 1), repeating on the group's days.
 */
public class PlainAlarm extends AlarmQuery {

    public static PlainAlarm fromCalendar(Calendar calendar) {
        PlainAlarm alarm = new PlainAlarm();
        alarm.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(calendar.get(Calendar.MINUTE));
        return alarm;
    }

    @Override
    void initColumns() {
        setColumns(AlarmContract.COLUMNS);
    }

    @Override
    public PlainAlarm copy() throws CloneNotSupportedException {
        return (PlainAlarm) super.copy();
    }
}
