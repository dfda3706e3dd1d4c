package unnamed;

/**
 * One cell of the calendar grid.
 */
public class DayInfo {
    /** The day as TimeUtils.dayKey (yyyymmdd); TimeUtils.calendarOf turns it back. */
    public int day;
    /** The day of the month shown. */
    public int text;
    /** The day belongs to the month shown. */
    public boolean inMonth;
    /** Today. */
    public boolean highlighted;
    /** An alarm rings that day. */
    public boolean hasEvent;
    /** The selected day. */
    public boolean selecting;
}
