/*
 * Connects the stopwatch screen's child views to a StopwatchPresenter. The views are looked up
 * once inflation ends, and the presenter is passed in through setManager. While the view is
 * attached to a window, it registers itself as the presenter's time and state listener. Presenter
 * callbacks update the texts, the circle panel and the lap list, and the two buttons call back
 * into the presenter. The icon drawables and the presenter's state are read by the state
 * callbacks, by applyTheme and by the click handler, so setManager must run after inflation and
 * before attachment.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.StopwatchPresenter;
import unnamed.ThemeManager;
import unnamed.TimesAdapter;

/**
 * Fixed circle view root
 * Button layer and number layer
 *
 * Root of the stopwatch screen: hosts the small circle panel, the time texts, the start and
 * reset buttons and the lap list, and mirrors the presenter's time and state callbacks into
 * them.
 */
public class SwRootView extends LinearLayout implements View.OnClickListener,
        StopwatchPresenter.TimeListener, StopwatchPresenter.StateListener {
    private SwPannelView stopwatchPanel; // Small circle control view

    private View timeLayout;
    private TextView longTimeText;
    private TextView bigTimeText;
    private TextView milSecondText;

    private ImageView startButton;
    private ImageView resetButton;
    private RecyclerView timesList;

    private StopwatchPresenter manager;
    private TimesAdapter timesAdapter;

    private Context context;

    private Drawable startIcon;
    private Drawable stopIcon;
    private Drawable resetIcon;
    private Drawable resetRunningIcon;

    /**
     * Formatted with the default locale, so the zero digit follows that locale; onReset builds its
     * zero time texts from it.
     */
    private String zeroText = String.format("%d", 0);

    private boolean mRunning;

    public SwRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        stopwatchPanel = findViewById(R.id.layout_stopwatch_clock);

        timeLayout = findViewById(R.id.layout_time);
        longTimeText = findViewById(R.id.tv_long_time);
        bigTimeText = findViewById(R.id.tv_big_time);
        milSecondText = findViewById(R.id.tv_mil_second);

        startButton = findViewById(R.id.btn_start);
        resetButton = findViewById(R.id.btn_reset);

        timesList = findViewById(R.id.rv_list_times);
        timesList.setLayoutManager(new LinearLayoutManager(context));
        timesAdapter = new TimesAdapter(context);
        timesList.setAdapter(timesAdapter);

        startButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        //  min circle
        stopwatchPanel.setSecACircle(30000);

        // These resource icons stay in use until applyTheme finds a theme item; the two reset
        // icons are assigned only in applyTheme.
        startIcon = getResources().getDrawable(R.drawable.cs_ic_stopwatch_start);
        stopIcon = getResources().getDrawable(R.drawable.cs_ic_stopwatch_stop);
    }

    /**
     * Needs onFinishInflate to have run, since the adapter and the views are created there; the
     * lap list is filled from the presenter's current laps.
     */
    public void setManager(StopwatchPresenter manager) {
        this.manager = manager;
        timesAdapter.setTimes(this.manager.getLapTimes());
        // The icons and the reset lock follow the presenter's state.
        applyTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are registered only here, so a manager set after attachment gets no callbacks
        // until the view is attached again.
        if (manager != null) {
            manager.attach(this, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (manager != null) {
            // Pairs with the attach above on each attach and detach cycle.
            manager.detach();
        }
    }

    @Override
    public void onTimeUpdate(String time) {
        // Five characters means a value such as "12:34", shown in the big text of the split
        // layout; anything longer, such as "1:02:03" with seven, switches to the single long text.
        if (time.length() == 5) {
            timeLayout.setVisibility(View.VISIBLE);
            longTimeText.setVisibility(View.GONE);
            bigTimeText.setText(time);
        } else {
            timeLayout.setVisibility(View.GONE);
            longTimeText.setVisibility(View.VISIBLE);
            longTimeText.setText(time);
        }
    }

    @Override
    public void onMilliUpdate(String millisec) {
        milSecondText.setText(millisec);

        // Each millisecond tick also moves the panel's hand from the presenter's seconds, so the
        // manager must already be set.
        stopwatchPanel.setSecond(manager.getSeconds());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                manager.toggle();
                // Toggling may change whether reset is locked, so the reset button's listener and
                // alpha are refreshed.
                updateResetButtonState();
                break;

            case R.id.btn_reset:
                // state 1: stopwatch is running
                if (manager.getState() == StopwatchPresenter.STATE_RUNNING) {
                    // While running, the reset button records a lap instead; the lock is not
                    // refreshed on this path.
                    manager.lap();
                } else {
                    manager.reset();
                    updateResetButtonState();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onReset() {
        startButton.setImageDrawable(startIcon);

        timeLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE here, unlike onTimeUpdate, so the long text keeps its layout
        // space.
        longTimeText.setVisibility(View.INVISIBLE);
        // With zeroText "0", this shows "00:00" and the milliseconds text becomes ".00".
        bigTimeText.setText(zeroText + zeroText + ":" + zeroText + zeroText);
        milSecondText.setText("." + zeroText + zeroText);

        stopwatchPanel.reset();
        timesAdapter.clear();
        mRunning = false;
    }

    @Override
    public void onRunning() {
        startButton.setImageDrawable(stopIcon);
        resetButton.setImageDrawable(resetRunningIcon);
    }

    @Override
    public void onStopped() {
        startButton.setImageDrawable(startIcon);
        resetButton.setImageDrawable(resetIcon);
    }

    @Override
    public void onLap() {
        if (!mRunning) {
            mRunning = true;
        }

        // The whole lap list is handed over again on every lap rather than appended.
        timesAdapter.setTimes(manager.getLapTimes());
        // Each lap refreshes the whole list first and then replays the panel's animations.
        stopwatchPanel.startAnimations();
    }

    // Update UI
    public void applyTheme() {
        // Without a current theme item, nothing is changed and the earlier colors and icons stay.
        ConfiguredItem item = ThemeManager.getInstance().getCurrentItem();
        if (item != null) {
            String dir = item.getDirectory();
            bigTimeText.setTextColor(item.getConfig().theme.textColor);
            milSecondText.setTextColor(item.getConfig().theme.textColor);
            longTimeText.setTextColor(item.getConfig().theme.textColor);
            timesAdapter.applyTheme();

            // Icons come from the theme manager's resource path, while the button background below
            // comes from the item's own directory.
            resetRunningIcon = DrawableProvider.getInstance()
                    .getDrawable(ThemeManager.getInstance().resourcePath,
                            item.getConfig().theme.resetRunningIconKey);
            resetIcon = DrawableProvider.getInstance()
                    .getDrawable(ThemeManager.getInstance().resourcePath,
                            item.getConfig().theme.resetIconKey);
            startIcon = DrawableProvider.getInstance()
                    .getDrawable(ThemeManager.getInstance().resourcePath,
                            item.getConfig().theme.startIconKey);
            stopIcon = DrawableProvider.getInstance()
                    .getDrawable(ThemeManager.getInstance().resourcePath,
                            item.getConfig().theme.stopIconKey);
            Drawable bg =
                    DrawableProvider.getInstance().getDrawable(dir, item.getConfig().buttonBackgroundKey);
            // Both buttons get the same Drawable instance.
            startButton.setBackgroundDrawable(bg);
            resetButton.setBackgroundDrawable(bg);

            // Icons are reapplied for the current state because the drawables above were just
            // replaced; this reads the manager, so it must be set.
            if (manager.getState() == StopwatchPresenter.STATE_RUNNING) {
                startButton.setImageDrawable(stopIcon);
                resetButton.setImageDrawable(resetRunningIcon);
            } else {
                startButton.setImageDrawable(startIcon);
                resetButton.setImageDrawable(resetIcon);
            }

            updateResetButtonState();

            stopwatchPanel.applyTheme();
        }
    }

    private void updateResetButtonState() {
        // When locked, removing the listener makes taps do nothing and alpha 0.4 dims the button;
        // unlocking restores both.
        if (!manager.isResetLocked()) {
            resetButton.setOnClickListener(this);
            resetButton.setAlpha(1f);
        } else {
            resetButton.setOnClickListener(null);
            resetButton.setAlpha(0.4f);
        }
    }
}
