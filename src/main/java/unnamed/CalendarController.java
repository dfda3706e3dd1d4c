package unnamed;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State of the calendar page: today, the selected day, the selected day's alarms and the grids
 * of its week and month. While listeners are registered it follows AlarmRepository, so the page
 * follows changes made in the editor.
 */
public class CalendarController implements ItemsBinder {

    public interface Listener {
        /** The selected day changed: title and the day's list. */
        void onTitleChanged();

        void onWeekChanged();

        void onMonthChanged();

        /** The alarms changed: everything is redrawn. */
        void onAllChanged();

        /** A day of the grid was tapped. */
        void onDateClick(Calendar calendar);
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static CalendarController instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final DataSource dataSource = new DataSource();
    private Calendar selected = getToday();
    private List<Alarm> items = new ArrayList<Alarm>();
    /** Day keys of the shown month (and its neighbours in the grid) that hold an alarm. */
    private Set<Integer> eventDays = new HashSet<Integer>();

    public static synchronized CalendarController getInstance() {
        if (instance == null) {
            instance = new CalendarController();
        }
        return instance;
    }

    /** Today at midnight. */
    public Calendar getToday() {
        return startOfDay(Calendar.getInstance());
    }

    public Calendar getSelected() {
        return (Calendar) selected.clone();
    }

    public List<Alarm> getItems() {
        return items;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void goToToday() {
        select(getToday(), false);
    }

    /** A tap on a day of the grid: reported to the listeners. */
    public void select(Calendar calendar) {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onDateClick(calendar);
        }
    }

    /**
     * Selects the day. Unless force, selecting the day already selected changes nothing.
     */
    public void select(Calendar calendar, boolean force) {
        Calendar day = startOfDay(calendar);
        if (!force && TimeUtils.isSameDay(day, selected)) {
            return;
        }
        selected = day;
        reload();
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onTitleChanged();
            listener.onWeekChanged();
            listener.onMonthChanged();
        }
    }

    public void addListener(Listener listener) {
        if (listeners.isEmpty()) {
            AlarmRepository.getInstance().addListener(this);
        }
        listeners.add(listener);
        reload();
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            AlarmRepository.getInstance().removeListener(this);
        }
    }

    @Override
    public void onItemsChanged(List list, int action, Object... args) {
        reload();
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onAllChanged();
        }
    }

    /** Reads the alarms again: the selected day's list and the marked days of the grid. */
    private void reload() {
        List<Alarm> alarms = AlarmRepository.getInstance().fetchAlarms(MainApp.getInstance(), false);
        if (alarms == null) {
            alarms = new ArrayList<Alarm>();
        }
        final long dayStart = selected.getTimeInMillis();
        List<Alarm> dayItems = new ArrayList<Alarm>();
        for (Alarm alarm : alarms) {
            if (firstTimeOn(alarm, dayStart) >= 0) {
                dayItems.add(alarm);
            }
        }
        Collections.sort(dayItems, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                long ta = firstTimeOn(a, dayStart);
                long tb = firstTimeOn(b, dayStart);
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        items = dayItems;

        Set<Integer> days = new HashSet<Integer>();
        Calendar cell = dataSource.firstCell();
        for (int i = 0; i < 42; i++) {
            for (Alarm alarm : alarms) {
                if (firstTimeOn(alarm, cell.getTimeInMillis()) >= 0) {
                    days.add(TimeUtils.dayKey(cell));
                    break;
                }
            }
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
        eventDays = days;
    }

    /**
     * Milliseconds from the day's start to the alarm's first enabled firing that day, or -1 when
     * it does not ring that day.
     */
    static long firstTimeOn(Alarm alarm, long dayStart) {
        List<AlarmQuery> queries = alarm.getQueries();
        if (queries.isEmpty() && alarm.getTrigger() != null) {
            queries.add(alarm.getTrigger());
        }
        long first = -1;
        for (AlarmQuery query : queries) {
            if (!query.isEnabled()) {
                continue;
            }
            long diff = query.timeUntil(dayStart);
            if (diff >= 0 && diff < DAY && (first < 0 || diff < first)) {
                first = diff;
            }
        }
        return first;
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The grids of the selected day's week and month.
     */
    public class DataSource {

        /** The first cell of the selected day's month grid. */
        Calendar firstCell() {
            Calendar first = (Calendar) selected.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            first.add(Calendar.DAY_OF_MONTH, -CalendarUtil.getWeekdayOffset(first));
            return first;
        }

        /** The seven days of the week holding the day, from the first day of the week. */
        public DayInfo[] getWeekDates(Calendar calendar) {
            Calendar day = startOfDay(calendar);
            int firstDay = AlarmServiceManager.getInstance(MainApp.getInstance()).getFirstDayOfWeek();
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
            DayInfo[] week = new DayInfo[7];
            for (int i = 0; i < 7; i++) {
                week[i] = dayInfo(day, calendar.get(Calendar.MONTH));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return week;
        }

        /** Six weeks from the week holding the first of the selected day's month. */
        public DayInfo[][] getMonthDates() {
            Calendar day = firstCell();
            int month = selected.get(Calendar.MONTH);
            DayInfo[][] grid = new DayInfo[6][7];
            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 7; column++) {
                    grid[row][column] = dayInfo(day, month);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            return grid;
        }

        private DayInfo dayInfo(Calendar day, int month) {
            DayInfo info = new DayInfo();
            info.day = TimeUtils.dayKey(day);
            info.text = day.get(Calendar.DAY_OF_MONTH);
            info.inMonth = day.get(Calendar.MONTH) == month;
            info.highlighted = TimeUtils.isSameDay(day, getToday());
            info.hasEvent = eventDays.contains(info.day);
            info.selecting = TimeUtils.isSameDay(day, selected);
            return info;
        }
    }
}
