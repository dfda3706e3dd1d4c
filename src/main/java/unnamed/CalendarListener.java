package unnamed;

/**
 * What the calendar page's list reports.
 */
public class CalendarListener {

    public interface Callback {
        /** Edit the alarm. */
        void onAlarmEdit(Alarm alarm);

        /** An action on an item: 11 tapped, 13 changed so the list refreshes. */
        void onAlarmAction(int action, Alarm alarm, Object extra1, Object extra2);
    }
}
