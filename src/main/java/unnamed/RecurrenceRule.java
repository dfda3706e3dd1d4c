package unnamed;

import java.util.List;

/**
 * Plain holder of public fields; nothing here validates them or fills in defaults.
 */
public class RecurrenceRule {

    public String freq;

    public String until;

    public List<String> byDayList;

    public List<String> byMonthList;

    public boolean hasCount;

    public String weekStart;

    public String ringName;
}
