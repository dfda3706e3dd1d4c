/*
 * Shows a calendar page with a collapsible month grid, a week row, a day header and a list of
 * alarm items. onFinishInflate binds the child views and installs the list scroll listener.
 * initViews then sets up the adapter and divider. onResume registers with CalendarController and
 * MessageManager, applies the theme and refreshes everything, and onPause undoes the registration.
 * Controller callbacks, messages and adapter callbacks refresh individual parts or open screens
 * through MainActivity. App bar movement switches between the month grid and the week row and,
 * together with list scrolling, shows or hides the home title.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.CalendarHeadView;
import com.elmevik.alarmclock.framework.views.widget.CustomFrameLayout;
import com.elmevik.alarmclock.framework.views.widget.MonthView;
import com.elmevik.alarmclock.framework.views.widget.RowView;
import com.elmevik.alarmclock.framework.views.widget.TitlePickerView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AlarmEvent;
import unnamed.AlarmServiceManager;
import unnamed.AlarmTrigger;
import unnamed.Alarm;
import unnamed.CalendarAdapter;
import unnamed.CalendarController;
import unnamed.CalendarListener;
import unnamed.ConfiguredItem;
import unnamed.DividerItemDecoration;
import unnamed.DrawableProvider;
import unnamed.EventTracker;
import unnamed.MessageManager;
import unnamed.ScreenUtils;
import unnamed.ThemeConfig;
import unnamed.ThemeManager;
import unnamed.TimeUtils;
import unnamed.HomeFragment;

/**
 * The scroll listener and updateExpandState call homeFragment without a null check, so
 * setFragment must run before the list scrolls or the app bar moves.
 */
public class CalendarView extends CustomFrameLayout
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
        TitlePickerView.DateSetListener, CalendarListener.Callback,
        CalendarController.Listener, MessageManager.MessageReceiver {

    /**
     * Set only by setFragment, and only when given a HomeFragment. It receives title show and hide
     * calls and supplies the activity for dialogs and editors.
     */
    private HomeFragment homeFragment;
    /**
     * Expansion ratio (1 fully expanded, 0 collapsed) recorded when the title was last toggled;
     * updateExpandState compares against it.
     */
    private float scrollRatio = 1.0f;
    /**
     * List offset recorded when the title was last toggled by list scrolling.
     */
    private int lastScrollOffset = 0;
    private AppBarLayout appBarLayout;
    private RowView weekRowView;
    private MonthView monthView;
    private CalendarHeadView headView;
    private RecyclerView contentList;
    private RippleRelativeLayout todayLayout;
    private DateFormatSymbols dateFormatSymbols;
    private TextView titleView;
    private TextView todayTitleView;
    private int textColor;

    private CalendarController calendarController;
    private CalendarAdapter adapter;
    private Calendar selectedCalendar;

    private DividerItemDecoration dividerDecoration;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateFormatSymbols = new SimpleDateFormat().getDateFormatSymbols();

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        todayTitleView = (TextView) findViewById(R.id.tv_today_title);
        headView = (CalendarHeadView) findViewById(R.id.layout_month);
        todayLayout = (RippleRelativeLayout) findViewById(R.id.layout_today);
        todayLayout.setOnClickListener(this);

        monthView = (MonthView) findViewById(R.id.cv_month);
        weekRowView = (RowView) findViewById(R.id.cv_week);
        contentList = (RecyclerView) findViewById(R.id.rv_content);
        appBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        // Smaller scroll moves add up because lastScrollOffset changes only once the 5px threshold
        // is crossed. Example: last 100, offset 103 does nothing; offset 106 hides the title and
        // stores 106.
        contentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = recyclerView.computeVerticalScrollOffset();
                if (Math.abs(offset - lastScrollOffset) >= 5) {
                    if ((offset - lastScrollOffset > 0)) {
                        //down
                        homeFragment.hideTitle();
                    } else {
                        //up
                        homeFragment.showTitle();
                    }
                    lastScrollOffset = offset;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // selectedCalendar starts at today. initViews runs only after all views are found, since
        // it configures headView and contentList.
        calendarController = CalendarController.getInstance();
        selectedCalendar = calendarController.getToday();
        initViews();
    }

    public void setFragment(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            this.homeFragment = (HomeFragment) fragment;
        }
    }

    /**
     * offset equal to total means the app bar is fully collapsed, and only then does the single
     * week row replace the month grid.
     */
    private void updateMonthState(int total, int offset) {
        monthView.setOffset(offset);
        if (offset == total) {
            weekRowView.setVisibility(VISIBLE);
            monthView.setVisibility(INVISIBLE);
        } else {
            monthView.setVisibility(VISIBLE);
            weekRowView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the title near the top and otherwise toggles it only after the ratio moves 0.1 or
     * more. Example with total 600: offset 50 is within 60, so the title shows. Offset 300 gives
     * ratio 0.5 against 1, so the title hides and 0.5 is stored. Reaching 0 from a stored value
     * below 0.1 shows the title again, and ratio 0 is always stored as 0. With total 0 and offset
     * 0, the first branch is taken.
     */
    private void updateExpandState(int total, int offset) {
        float ratio = Math.abs((total - offset)) / (float) total;

        if (Math.abs(offset) <= (total / 10)) {
            homeFragment.showTitle();
        } else {
            if (Math.abs(ratio - scrollRatio) >= 0.1f) {
                if ((scrollRatio - ratio) > 0) {
                    // down
                    homeFragment.hideTitle();
                } else {
                    // up
                    homeFragment.showTitle();
                }
                scrollRatio = ratio;
            } else if (ratio <= 0f && scrollRatio > 0f) {
                homeFragment.showTitle();
            }
            if (ratio <= 0f) {
                scrollRatio = 0f;
            }
        }
    }

    /**
     * AppBarLayout reports offsets of zero or below, so the absolute value is passed on. HomeView
     * is told with the same mode value that initViews gives the adapter.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int total = appBarLayout.getTotalScrollRange();
        int abs = Math.abs(offset);

        updateMonthState(total, abs);
        updateExpandState(total, abs);
        HomeView.notifyScrollChanged(homeFragment, 1003, contentList);
    }

    private void initViews() {
        textColor = getResources().getColor(R.color.white);
        headView.setBackgroundColor(getResources().getColor(R.color.transparent));
        contentList.setBackgroundDrawable(null);
        dividerDecoration = new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL, ScreenUtils.dp(1),
                getContext().getResources().getColor(R.color.home_recycleview_divider_color));
        dividerDecoration.setLeftOffset(ScreenUtils.dp(16));
        dividerDecoration.setRightOffset(ScreenUtils.dp(16));
        contentList.addItemDecoration(dividerDecoration);

        RecyclerView.ItemAnimator animator = contentList.getItemAnimator();
        // The cast requires the list's animator to be a SimpleItemAnimator. Change animations are
        // off so rows refreshed in place are not cross-faded.
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // The adapter reports date clicks and alarm actions back to this view through setListener.
        adapter = new CalendarAdapter(getContext(), true);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentList.setAdapter(adapter);

        adapter.setListener(this);
        adapter.setMode(1003);
    }

    /**
     * getReceiverId and getGroup identify this view to MessageManager while it is registered
     * between onResume and onPause.
     */
    @Override
    public long getReceiverId() {
        return 998L;
    }

    @Override
    public long getGroup() {
        return 2001L;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_today:
                // Resetting selectedCalendar before jumping means a later tap on today counts as a
                // second tap in onDateClick.
                selectedCalendar = calendarController.getToday();
                calendarController.goToToday();
                break;
            case R.id.tv_title:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        if (homeFragment == null || homeFragment.getActivity() == null) {
            return;
        }
        // The picker takes a 1-based month, hence the + 1; onDateSet subtracts it again. Example:
        // Calendar.MONTH 2 is shown as 3 and returns as 3, which sets index 2.
        Calendar calendar = calendarController.getSelected();
        TitlePickerView.showDatePickerDialog(homeFragment.getActivity(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE), this);
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * Refreshes the header, the title and list items, the week row and the month grid, in that
     * order.
     */
    private void refreshAll() {
        refreshHeader();
        refreshTitle();
        refreshWeekRow();
        refreshMonthView();
    }

    @Override
    public boolean onMessage(Object context, int notificationId, int flag, Object... args) {
        // Theme messages reapply colours before refreshing; the other two handled ids only
        // refresh. The method returns false for every id.
        switch (notificationId) {
            case 3005: {
                applyTheme();
                refreshAll();
            }
            break;
            case 3004:
            case 3006:
                refreshAll();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTitleChanged() {
        refreshTitle();
    }

    private void refreshHeader() {
        headView.updateDayLabels();
        // Assumes the first seven children of headView are TextView day labels, each given the
        // white textColor.
        for (int i = 0; i < 7; i++) {
            ((TextView) headView.getChildAt(i)).setTextColor(textColor);
        }
        headView.setHighLight(calendarController.getToday());
        int today = calendarController.getToday().get(Calendar.DAY_OF_MONTH);
        todayTitleView.setText(String.format(Locale.getDefault(), "%d", today));
    }

    /**
     * Besides the title, this reloads the adapter's items from the controller. The title is the
     * short month name for the selected month followed by its year.
     */
    private void refreshTitle() {
        if (adapter != null) {
            adapter.setItems(calendarController.getItems());
            adapter.refresh();
        }


        Calendar calendar = CalendarController.getInstance().getSelected();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        if (dateFormatSymbols == null) {
            dateFormatSymbols = new SimpleDateFormat().getDateFormatSymbols();
        }
        String title = dateFormatSymbols.getShortMonths()[month] + " " + String.format(Locale.getDefault(), "%d", year);
        titleView.setText(title);
    }

    private void refreshWeekRow() {
        weekRowView.setDateViews(calendarController.getDataSource().getWeekDates(calendarController.getSelected()));
    }

    private void refreshMonthView() {
        monthView.setDateViews(calendarController.getDataSource().getMonthDates());
        monthView.setSelectedCalendar(calendarController.getSelected());
        if (monthView != null) {
            monthView.reset();
        }
    }

    @Override
    public void onWeekChanged() {
        refreshWeekRow();
    }

    @Override
    public void onMonthChanged() {
        refreshMonthView();
    }

    @Override
    public void onAllChanged() {
        refreshAll();
    }

    /**
     * A tap on a day other than the selected one only records a clone of it. A second tap on the
     * same day opens the calendar screen, but only while the alarm service is enabled. It passes
     * null when the selected day is today or earlier, and the tapped calendar otherwise.
     */
    @Override
    public void onDateClick(Calendar calendar) {
        if (TimeUtils.isSameDay(selectedCalendar, calendar)) {
            if (!AlarmServiceManager.getInstance(getContext()).isEnabled()) {
                return;
            }
            Calendar today = calendarController.getToday();
            Calendar finalCalendar = (TimeUtils.isSameDay(selectedCalendar, today)
                    || selectedCalendar.before(today)) ? null : calendar;
            ((MainActivity) homeFragment.getActivity()).showCalendar(finalCalendar);

            EventTracker.getInstance(null).logClick("dayclick");
        } else {
            selectedCalendar = (Calendar) calendar.clone();
        }
    }

    /**
     * The editor gets the result of alarm.copy(). If copying throws, the exception is only printed
     * and no editor opens.
     */
    @Override
    public void onAlarmEdit(Alarm alarm) {
        try {
            if (homeFragment != null) {
                FragmentActivity activity = homeFragment.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    Alarm copy = alarm.copy();
                    ((MainActivity) activity).showEditor(true, copy,
                            14, EditFragment.defaultSource);
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a fragment or a MainActivity. Action 11 logs the item, using the event
     * text or else the trigger description, and opens the editor on a copy. Action 13 refreshes
     * the list, and other actions are ignored.
     */
    @Override
    public void onAlarmAction(int action, Alarm alarm, Object extra1, Object extra2) {
        if (homeFragment != null) {
            FragmentActivity activity = homeFragment.getActivity();
            if (activity == null || !(activity instanceof MainActivity)) {
                return;
            }

            switch (action) {
                case 11:
                    try {
                        Alarm copy = alarm.copy();
                        AlarmEvent event = copy.getEvent();
                        AlarmTrigger trigger = copy.getTrigger();
                        EventTracker.ParamBuilder builder = EventTracker.ParamBuilder.create();
                        builder.add("pos", "calendar");
                        if (event != null) {
                            builder.add("value", event.format(activity));
                        } else {
                            builder.add("value", trigger.getDescription());
                        }
                        EventTracker.getInstance(getContext()).logWithParams("itemclick", builder.getParams());
                        ((MainActivity) activity).showEditor(true, copy,
                                14, EditFragment.defaultSource);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    if (adapter != null) {
                        adapter.refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        // Only year, month and day are set, so the time fields keep the current time of day.
        Calendar select = Calendar.getInstance();
        select.set(year, month - 1, day);
        calendarController.select(select, false);
    }

    /**
     * Must be paired with onPause so the controller and MessageManager drop this view again.
     */
    public void onResume() {
        calendarController.addListener(this);
        MessageManager.getInstance().register(this);
        applyTheme();
        refreshAll();
    }

    public void onPause() {
        calendarController.removeListener(this);
        MessageManager.getInstance().unregister(this);
    }

    /**
     * Needs initViews to have run, since it uses dividerDecoration without a null check.
     * setCompoundDrawables draws with the bounds already set, so the icon's bounds are set first.
     */
    private void applyTheme() {
        ConfiguredItem configuredItem = ThemeManager.getInstance().getConfiguredItem();
        if (adapter != null) {
            adapter.setConfig(configuredItem);
        }
        ThemeConfig.CalendarTheme theme = configuredItem.getConfig().calendar;
        titleView.setTextColor(theme.titleColor);
        todayTitleView.setTextColor(theme.todayColor);
        todayTitleView.setBackgroundDrawable(DrawableProvider.getInstance()
                .getDrawable(configuredItem.getThemeName(), theme.todayBackground, R.drawable.cs_ic_calendar_today));
        Drawable icon = DrawableProvider.getInstance()
                .getDrawable(configuredItem.getThemeName(), theme.arrowIcon, R.drawable.cs_ic_calendar_arrow);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        titleView.setCompoundDrawables(null, null, icon, null);
        headView.setColors(theme.headNormal, theme.headHighlight);
        headView.setHighLight(calendarController.getToday());

        dividerDecoration.setDividerColor(configuredItem.getConfig().dividerColor);
    }

    /**
     * Uses the same rule as onDateClick: null if the selected day is today or in the past,
     * otherwise the selected calendar itself.
     */
    public Calendar getCurCalendar() {
        Calendar today = calendarController.getToday();
        return (TimeUtils.isSameDay(selectedCalendar, today)
                || selectedCalendar.before(today)) ? null : selectedCalendar;
    }
}
