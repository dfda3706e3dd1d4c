package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the list, the editor and the scheduler handle: a group of events, backed by a calendar
 * schedule (AlarmTrigger) when it comes from the calendar provider. The id is the in-memory id
 * AlarmRepository gives out; -1 means not stored yet.
 */
public class Alarm implements Cloneable {
    public List<AlarmEvent> events;

    private AlarmTrigger trigger;
    private int id = -1;
    private boolean fired;

    public Alarm(AlarmEvent event) {
        events = new ArrayList<AlarmEvent>();
        events.add(event);
    }

    public Alarm(AlarmTrigger trigger) {
        this.trigger = trigger;
        events = new ArrayList<AlarmEvent>();
    }

    public Alarm(List<AlarmEvent> events) {
        this.events = events;
    }

    /** The placeholder item the alarm list shows for adding an alarm. */
    public static Alarm defaultAlarm() {
        return new Alarm(new ArrayList<AlarmEvent>());
    }

    public void addEvent(AlarmEvent event) {
        events.add(event);
    }

    /**
     * Deep copy: a new event list with a copy of every query, and a copy of the trigger.
     */
    public Alarm copy() throws CloneNotSupportedException {
        Alarm copy = (Alarm) super.clone();
        if (trigger != null) {
            copy.trigger = trigger.copy();
        }
        if (events != null) {
            copy.events = new ArrayList<AlarmEvent>(events.size());
            for (AlarmEvent event : events) {
                AlarmQuery query = event.query == trigger ? copy.trigger : event.query.copy();
                copy.events.add(new AlarmEvent(query));
            }
        }
        return copy;
    }

    public Alarm copyAlarm() throws CloneNotSupportedException {
        return copy();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<AlarmEvent> getEventList() {
        return events;
    }

    public void setEventList(List<AlarmEvent> events) {
        this.events = events;
    }

    public AlarmEvent getFirstEvent() {
        return events == null || events.isEmpty() ? null : events.get(0);
    }

    public AlarmEvent getSchedule() {
        return getFirstEvent();
    }

    /** The event an editor opens on: the first one, or null when there is none. */
    public AlarmEvent getEvent() {
        return getFirstEvent();
    }

    public List<AlarmQuery> getQueries() {
        List<AlarmQuery> queries = new ArrayList<AlarmQuery>();
        if (events != null) {
            for (AlarmEvent event : events) {
                queries.add(event.query);
            }
        }
        return queries;
    }

    /** The first event's query, or the calendar schedule when there are no events. */
    public AlarmQuery getFirstQuery() {
        AlarmEvent first = getFirstEvent();
        return first != null ? first.query : trigger;
    }

    public AlarmQuery getDefaultQuery() {
        return getFirstQuery();
    }

    public boolean hasDefaultQuery() {
        return getFirstQuery() != null;
    }

    public AlarmTrigger getTrigger() {
        return trigger;
    }

    public AlarmTrigger getAlarm() {
        return trigger;
    }

    public boolean hasTrigger() {
        return trigger != null;
    }

    public boolean isAlarm() {
        return hasTrigger();
    }

    public boolean isGroup() {
        return hasTrigger();
    }

    /** A calendar-provider alarm (backed by a schedule), as opposed to one stored in cm.db. */
    public boolean isCalendarAlarm() {
        return hasTrigger();
    }

    /** A calendar schedule that carries reminders. */
    public boolean isReminder() {
        return trigger != null && events != null && !events.isEmpty();
    }

    /** Marks a calendar schedule that will not occur again. */
    public void markFired() {
        fired = true;
    }

    /** Schedules that will not occur again are left out of the alarm list. */
    public boolean isHidden() {
        return fired;
    }

    public boolean isSameAs(Alarm other) {
        return other != null && toString().equals(other.toString());
    }

    /**
     * Brings every schedule event in line with its fields and orders the events by their
     * reminder offset, largest (earliest) first.
     */
    public void normalize() {
        if (trigger != null) {
            trigger.normalize();
        }
        if (events == null) {
            return;
        }
        for (AlarmEvent event : events) {
            if (event.query instanceof AlarmTrigger) {
                ((AlarmTrigger) event.query).normalize();
            }
        }
        Collections.sort(events, new Comparator<AlarmEvent>() {
            @Override
            public int compare(AlarmEvent a, AlarmEvent b) {
                if (a.query instanceof AlarmTrigger && b.query instanceof AlarmTrigger) {
                    return ((AlarmTrigger) b.query).getOffset() - ((AlarmTrigger) a.query).getOffset();
                }
                return 0;
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Alarm{");
        if (trigger != null) {
            sb.append(trigger.toString());
        }
        if (events != null) {
            for (AlarmEvent event : events) {
                sb.append(',').append(event.query.toString());
            }
        }
        return sb.append('}').toString();
    }
}
