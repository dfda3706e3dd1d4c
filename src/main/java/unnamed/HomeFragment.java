/*
 * Hosts the home screen. onCreateView inflates the layout and all four page views once, builds one
 * tab per page, and connects the pager, tabs, add button, preset panel and menu to this fragment.
 * The pager and the tabs drive each other: a tab click selects a page, and page scroll and
 * selection events move and highlight the tabs. setPosition can be called before the view exists,
 * so the request is stored and applied in onViewCreated. Lifecycle calls are forwarded to the
 * clock, calendar and scene views, and a back press closes the menu before the preset panel.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.main.CalendarView;
import com.elmevik.alarmclock.framework.views.main.ClockView;
import com.elmevik.alarmclock.framework.views.main.SceneView;
import com.elmevik.alarmclock.framework.views.plugin.SwRootView;
import com.elmevik.alarmclock.framework.views.widget.MainAddButton;
import com.elmevik.alarmclock.framework.views.widget.MainDigitalTimeView;
import com.elmevik.alarmclock.framework.views.widget.MenuLayout;
import com.elmevik.alarmclock.framework.views.widget.TitleItemView;
import com.elmevik.alarmclock.framework.views.widget.TitleLayout;

import java.util.Calendar;

/**
 * The home page: a four-page pager (0 clock, 1 calendar, 2 stopwatch, 3 timer) under a row of
 * tabs, the add button with its preset panel, and the menu.
 */
public class HomeFragment extends Fragment implements TitleLayout.TitleItemClickListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index i in both arrays is the tab for pager position i, so both must stay the same length as
     * pages.
     */
    private static final int[] TAB_TITLES = {R.string.tab_clock, R.string.tab_calendar,
            R.string.tab_stopwatch, R.string.tab_timer};
    private static final int[] TAB_ICONS = {R.drawable.tab_clock, R.drawable.tab_calendar,
            R.drawable.tab_stopwatch, R.drawable.tab_timer};

    private ViewPager pager;
    private TitleLayout tabs;
    private View titleBar;
    private MainAddButton addButton;
    private SceneView sceneView;
    private MenuLayout menuLayout;
    private ClockView clockView;
    private MainDigitalTimeView digitalTimeView;
    private TextView dateView;
    private CalendarView calendarView;
    /**
     * Page views are created once and reused by PagesAdapter; each index equals its pager
     * position.
     */
    private View[] pages;

    /** Page asked for before the view exists; -1 keeps the current one. */
    private int pendingPosition = -1;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        titleBar = root.findViewById(R.id.home_title);
        // Top padding equal to the status bar height keeps the tabs below that bar.
        titleBar.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        tabs = (TitleLayout) root.findViewById(R.id.home_tabs);
        pager = (ViewPager) root.findViewById(R.id.home_pager);
        addButton = (MainAddButton) root.findViewById(R.id.home_add_button);
        sceneView = (SceneView) root.findViewById(R.id.scene_view);
        menuLayout = (MenuLayout) root.findViewById(R.id.menu_layout);
        root.findViewById(R.id.home_more).setOnClickListener(this);

        // The pager is passed only for layout params and the pages are not attached here;
        // PagesAdapter adds them when the pager asks.
        pages = new View[]{
                inflater.inflate(R.layout.layout_clock_page, pager, false),
                inflater.inflate(R.layout.layout_calendar_page, pager, false),
                inflater.inflate(R.layout.layout_stopwatch_page, pager, false),
                inflater.inflate(R.layout.layout_timer_page, pager, false)};
        clockView = (ClockView) pages[0].findViewById(R.id.home_clock);
        digitalTimeView = (MainDigitalTimeView) pages[0].findViewById(R.id.home_digital_time);
        dateView = (TextView) pages[0].findViewById(R.id.home_date);
        // The calendar page's root view is itself the CalendarView, so no lookup is needed.
        calendarView = (CalendarView) pages[1];
        ((SwRootView) pages[2]).setManager(StopwatchPresenter.getInstance());

        // Each tab stores its own index, which onTitleItemClick later passes to the pager.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TitleItemView item = new TitleItemView(getContext());
            item.setTagIndex(i);
            item.setTitleImage(TAB_ICONS[i]);
            item.setText(getString(TAB_TITLES[i]));
            tabs.addItem(item);
        }
        tabs.setCallback(this);
        tabs.bindConfig(ThemeManager.getInstance().getConfiguredItem());

        // A limit of pages.length - 1 (3) keeps all four pages attached at once, so their views
        // and state survive swiping.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new PagesAdapter());
        pager.addOnPageChangeListener(this);

        calendarView.setFragment(this);
        sceneView.setFragment(this);
        addButton.applyConfig(ThemeManager.getInstance().getConfiguredItem());
        digitalTimeView.setTextColor(ThemeManager.getInstance().getConfiguredItem().getConfig().textColor);
        addButton.setClickListener(this);
        // The date line is refreshed on every clock tick, so it changes when the day rolls over
        // while the page is shown.
        clockView.addListener(0, new Ticker.Listener() {
            @Override
            public void onTimeChanged(String formattedTime) {
                showDate();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies any page that setPosition asked for before the view existed.
        applyPosition();
        // Places the tab indicator on the current page, because no scroll event has fired yet.
        tabs.onPageScrolled(pager.getCurrentItem(), 0);
        showDate();
        // Posting delays showing the add button until after the first layout pass.
        view.post(new Runnable() {
            @Override
            public void run() {
                addButton.show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        sceneView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clock and calendar are resumed here and paused in onPause, in step with the
        // fragment.
        clockView.resume();
        calendarView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        clockView.pause();
        calendarView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        sceneView.onStop();
    }

    /** Shows the page (0 clock, 1 calendar, 2 stopwatch, 3 timer); -1 keeps the current one. */
    public void setPosition(int position) {
        // The request is stored first so a call made before onCreateView still works. For example,
        // setPosition(2) with no pager yet opens the stopwatch once onViewCreated runs.
        pendingPosition = position;
        if (pager != null) {
            applyPosition();
        }
    }

    private void applyPosition() {
        // Out-of-range values, including -1, leave the page unchanged; false jumps to the page
        // without a scroll animation.
        if (pendingPosition >= 0 && pendingPosition < pages.length) {
            pager.setCurrentItem(pendingPosition, false);
        }
        // The request is cleared so a later onViewCreated does not replay an old one.
        pendingPosition = -1;
    }

    /** The calendar's selected day was tapped again: a schedule on that day (null today). */
    public void setCalendar(Calendar calendar, int groupId) {
        // Opens the preset panel on the schedule preset for that day; before the view exists this
        // does nothing.
        if (sceneView != null) {
            sceneView.openPreset(calendar, ScenePreset.SCHEDULE.getId());
        }
    }

    /** Closes the preset panel or the menu; true when one was open. */
    public boolean handleBackPress() {
        // The menu is checked first, so one back press closes only one of the two.
        if (menuLayout != null && menuLayout.isShown()) {
            menuLayout.hide();
            return true;
        }
        // Otherwise, whatever sceneView.hide returns decides whether the back press was used.
        return sceneView != null && sceneView.hide();
    }

    public void showTitle() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the bar's room, so a drag on the calendar is not laid out again under the finger. */
    public void hideTitle() {
        if (titleBar != null) {
            titleBar.setVisibility(View.INVISIBLE);
        }
    }

    /** A page's list scrolled (see HomeView). */
    public void onListScrolled(boolean awayFromTop) {
        // The add button is left as it is while the preset panel is shown.
        if (addButton == null || sceneView.isShown()) {
            return;
        }
        if (awayFromTop) {
            addButton.hide();
        } else {
            addButton.show();
        }
    }

    private void showDate() {
        // Shows the weekday and date without the year in the device locale, and refreshes the
        // digital time in the same step.
        dateView.setText(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR));
        digitalTimeView.displayTime(Calendar.getInstance());
    }

    @Override
    public void onClick(View v) {
        // This fragment listens to exactly two views. The menu button closes the preset panel
        // before opening the menu, and a click from the add button does the reverse.
        if (v.getId() == R.id.home_more) {
            sceneView.hide();
            menuLayout.show();
            EventTracker.logHomeMore();
        } else {
            menuLayout.hide();
            sceneView.show(addButton);
        }
    }

    @Override
    public void onTitleItemClick(TitleItemView titleItemView) {
        // Moves with animation; onPageSelected then highlights the matching tab.
        pager.setCurrentItem(titleItemView.getTagIndex());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Lets the tab indicator follow the finger between pages.
        tabs.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.setTitleItemSelected(position);
        // The page index is logged as text, for example "2" for the stopwatch.
        EventTracker.logHomeSlideChange(String.valueOf(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view instead of inflating a new one, so each page keeps its state.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages for reuse.
            container.removeView((View) object);
        }
    }
}
