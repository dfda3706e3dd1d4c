package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * One event of an Alarm, wrapping exactly one definition. The callers name the wrapped query in
 * several ways; all the fields hold the same object.
 */
public class AlarmEvent {
    public final AlarmQuery alarm;
    public final AlarmQuery query;
    public final AlarmQuery trigger;
    public final AlarmQuery recurrence;

    public AlarmEvent(AlarmQuery query) {
        this.alarm = query;
        this.query = query;
        this.trigger = query;
        this.recurrence = query;
    }

    /**
     * Reads a definition row of the given kind: 4 event, 2 calendar, 1 healthy.
     */
    public AlarmEvent(Cursor cursor, int kind) {
        this(newQuery(kind));
        query.readFromCursor(cursor);
    }

    private static AlarmQuery newQuery(int kind) {
        switch (kind) {
            case 4:
                return new TimeOfDayTrigger();
            case 2:
                return new DayOfMonthRecurrence();
            case 1:
                return new PlainAlarm();
            default:
                return new AlarmTrigger();
        }
    }

    /** Fills what a stored row may lack: the group's default ringtone. */
    public AlarmEvent resolve(Context context) {
        if (query.getRingtone() == null) {
            query.setRingtoneUri(TimeUtils.getDefaultRingtone(context, query.getGroup().getId()));
        }
        return this;
    }

    /**
     * Called after this event was stored or loaded, for events that have a next firing (see
     * AlarmQuery.isCalendarEvent). Nothing is left to do here: the firing is registered by
     * AlarmRepository's listeners (AlarmActionHandler after an add, edit or delete, MainActivity
     * after a reload).
     */
    public void attachCalendar(Context context) {
    }

    /**
     * Writes the event: a calendar schedule to the calendar provider, any other definition to
     * its table (update, or insert when there is no row yet).
     */
    public void save(Context context) {
        if (query instanceof AlarmTrigger) {
            AlarmTrigger trigger = (AlarmTrigger) query;
            CalendarEventManager manager = CalendarEventManager.getInstance();
            if (trigger.getEventId() == -1) {
                manager.addEvent(trigger);
            } else {
                manager.updateEvent(trigger);
            }
            return;
        }
        AlarmDataStore.saveEvent(context.getContentResolver(), this);
    }

    /** Short text for analytics: group name and time. */
    public String format(Context context) {
        return query.getName() + " " + TimeUtils.formatTime(context, query.getCalendar());
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
