/*
 * Shows a three-column grid of alarm scene presets above the add button, and opens the alarm
 * editor for the preset that is tapped. refresh reads every alarm on a background thread, drops
 * the presets already set up, and installs a new adapter on the main thread. The host must pair
 * onStart with onStop so the view listens to AlarmRepository only in between, and must call
 * setFragment first, because openPreset does nothing without a fragment. show and hide change the
 * visibility and the add button's rotation together.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleSquareRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.MainAddButton;
import com.elmevik.alarmclock.module.activity.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmEvent;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.AlarmTrigger;
import unnamed.ConfiguredItem;
import unnamed.DelayedTaskRunner;
import unnamed.EventTracker;
import unnamed.HomeFragment;
import unnamed.ItemAdapter;
import unnamed.ItemViewHolder;
import unnamed.ItemsBinder;
import unnamed.ScenePreset;
import unnamed.ScreenUtils;
import unnamed.ThemeManager;
import unnamed.TimeUtils;
import unnamed.Alarm;

/**
 * Grid of scene presets offered when adding a new alarm.
 */
public class SceneView extends FrameLayout implements ItemsBinder {

    private RecyclerView listView;
    private TextView titleView;
    private HomeFragment fragment;
    private MainAddButton addButton;
    /**
     * Passed as the last argument to showEditor for every preset opened from this view.
     */
    public String sourceTag = "2";
    /**
     * Fixed grid order. getData keeps this order and only removes entries.
     */
    private static ScenePreset[] presets = new ScenePreset[]{ScenePreset.GETUP, ScenePreset.SLEEP,
            ScenePreset.EXERCISE, ScenePreset.DRINK_WATER, ScenePreset.BIRTHDAY, ScenePreset.ANNIVERSARY,
            ScenePreset.SEDENTARY_REMIND, ScenePreset.RELAX_EYES, ScenePreset.SCHEDULE, ScenePreset.CUSTOM};

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.scene_view_title);
        listView = (RecyclerView) this.findViewById(R.id.scene_view_list);
        // Three columns, so the ten presets need at most four rows, and the last row holds one
        // cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        listView.setLayoutManager(gridLayoutManager);
        // Clickable, so touches on the empty area around the grid are consumed by this overlay
        // rather than passed to the views beneath it.
        setClickable(true);
    }

    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * reload the menu data
     */
    public void refresh() {
        reload();
    }

    /**
     * The lock is held only while the task is queued. The list is built later on a background
     * thread and the adapter is set on the main thread, so each call replaces the whole adapter.
     */
    private synchronized void reload() {
        DelayedTaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<ScenePreset> items = getData();
                DelayedTaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        GuideAdapter adapter = new GuideAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * A preset counts as installed when some alarm's first query has a trigger of kind 1 carrying
     * that preset's id; alarms with no queries are skipped. For example, if one alarm matches the
     * SLEEP id, the result holds the other nine presets in array order.
     */
    private List<ScenePreset> getData() {
        List<ScenePreset> data = new ArrayList<ScenePreset>();
        List<Alarm> alarms = AlarmRepository.getInstance().getAlarms(this.getContext());
        for (int i = 0, size = presets.length; i < size; i++) {
            boolean installed = false;
            for (Alarm alarm : alarms) {
                List<AlarmQuery> queries = alarm.getQueries();
                if (queries == null || queries.size() == 0) continue;
                AlarmQuery query = queries.get(0);
                if (query.getTrigger().getKind() == 1 && query.getTrigger().getPresetId() == presets[i].getId()) {
                    installed = true;
                    break;
                }
            }
            // SCHEDULE is also hidden while AlarmServiceManager reports that it is not enabled,
            // whatever the alarms hold.
            if(!AlarmServiceManager.getInstance(MainApp.getInstance()).isEnabled() && presets[i].getId() == ScenePreset.SCHEDULE.getId()) {
                installed = true;
            }
            if (!installed) {
                data.add(presets[i]);
            }
        }
        return data;
    }

    /**
     * Passes no date, so a SCHEDULE alarm opened this way starts one hour from now.
     */
    public void selectPreset(int presetId) {
        trackPreset(presetId);
        openPreset(null, presetId);
    }

    private void trackPreset(int presetId) {
        String label = "";
        if (presetId == ScenePreset.GETUP.getId()) label = "getup";
        else if (presetId == ScenePreset.SLEEP.getId()) label = "sleep";
        else if (presetId == ScenePreset.EXERCISE.getId()) label = "exercise";
        else if (presetId == ScenePreset.DRINK_WATER.getId()) label = "drinkwater";
        else if (presetId == ScenePreset.BIRTHDAY.getId()) label = "birthday";
        else if (presetId == ScenePreset.ANNIVERSARY.getId()) label = "anniversary";
        else if (presetId == ScenePreset.SEDENTARY_REMIND.getId()) label = "sedentaryremind";
        else if (presetId == ScenePreset.RELAX_EYES.getId()) label = "relaxeyes";
        else if (presetId == ScenePreset.SCHEDULE.getId()) label = "schendule";
        else if (presetId == ScenePreset.CUSTOM.getId()) label = "custom";
        // An id outside the ten presets leaves the label empty, so nothing is logged.
        if (TextUtils.isEmpty(label)) return;
        EventTracker.logClockAddType(label);
    }

    /**
     * Returns early when no fragment is set, when the activity is not a MainActivity, or when
     * TimeUtils gives no query. SCHEDULE builds its alarm from that query and opens the editor at
     * once; any other preset opens the editor 350 ms later.
     */
    public void openPreset(Calendar date, int presetId) {
        if (fragment == null) return;
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
            final MainActivity main = (MainActivity) fragmentActivity;
            final List<AlarmEvent> events = new ArrayList<AlarmEvent>();
            final Alarm alarm;
            final AlarmQuery query = TimeUtils.getQuery(ScenePreset.fromId(presetId));
            if (query == null) return;
            if (presetId == ScenePreset.SCHEDULE.getId()) {
                query.setType(presetId);
                events.add(new AlarmEvent(query));
                AlarmTrigger trigger = (AlarmTrigger) query;
                trigger.setDuration(30);
                // With no date the start is counted from now. A date of 09:00 gives a start of
                // 10:00, because 60*60*1000 is 3,600,000 ms.
                if (date == null) date = Calendar.getInstance();
                long startTime = date.getTimeInMillis();
                startTime += 60 * 60 * 1000; // plus 60 minute
                trigger.setStartTime(startTime);
                // The end follows the new start.
                trigger.setDuration(30);
                alarm = new Alarm(trigger);
                alarm.events = events;
                if (main.isFinishing()) return;
                main.showEditor(true, alarm, 12, sourceTag);
            } else {
                alarm = AlarmQuery.buildAlarm(main, ScenePreset.typeOf(presetId));
                // isFinishing is checked inside the task because the activity can begin finishing
                // during the 350 ms wait.
                DelayedTaskRunner.postOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (main.isFinishing()) return;
                        main.showEditor(true, alarm, 12, sourceTag);
                    }
                }, 350);
            }
        }
    }

    public void onDataChanged() {
        refresh();
    }

    public void onStart() {
        // Must be paired with onStop, which removes this same listener from the shared repository.
        AlarmRepository.getInstance().addListener(this);
        refresh();
    }

    public void onStop() {
        AlarmRepository.getInstance().removeListener(this);
    }

    @Override
    public void onItemsChanged(List alarms, int id, Object... objects) {
        // Only change ids 1 and 2 reload the grid; every other id is ignored.
        switch (id) {
            case 1:
            case 2:
                refresh();
                break;
        }
    }

    /**
     * Places the content panel just above the add button. Its height is the button's top minus the
     * status bar offset and 56 dp, and its bottom margin is the button's bottom margin plus its
     * height. With a top of 1600 px, an offset of 60 and dpToPx(56) giving 168, the height is 1372
     * px. The button must already be laid out, or getTop and getHeight read 0.
     */
    public void setAnchor(MainAddButton addButton) {
        this.addButton = addButton;
        FrameLayout.LayoutParams addLp = (LayoutParams) addButton.getLayoutParams();
        View content = findViewById(R.id.scene_view_content);
        int concernedHeight = addButton.getTop() - ScreenUtils.statusBarOffset - ScreenUtils.dpToPx(56);
        FrameLayout.LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.height = concernedHeight;
        lp.bottomMargin = addLp.bottomMargin + addButton.getHeight();
    }

    /**
     * Works as a toggle: when the view is already shown, it hides and returns. Otherwise it
     * anchors to the button, rotates the button, scrolls back to the first preset and logs the
     * click.
     */
    public void show(final MainAddButton addButton) {
        if (hide()) return;
        setAnchor(addButton);
        if (this.addButton != null) this.addButton.toggleRotation();
        if (this.listView != null) this.listView.scrollToPosition(0);
        EventTracker.logClockAddClick();
        this.setVisibility(VISIBLE);
    }

    /**
     * isShown also needs every ancestor to be visible, so while a parent is hidden this returns
     * false and the button is not rotated. The rotation here undoes the one made in show.
     */
    public boolean hide() {
        if (this.isShown()) {
            if (this.addButton != null) this.addButton.toggleRotation();
            this.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * A new adapter is built on every reload, so the theme values read here are those current at
     * that reload.
     */
    class GuideAdapter extends ItemAdapter<ScenePreset> {

        /**
         * Stays -1 when ThemeManager has no configured item.
         */
        private int themeIndex = -1;

        public GuideAdapter(Context context, List<ScenePreset> data) {
            super(context, data);
            ConfiguredItem configuredItem = ThemeManager.getInstance().getConfiguredItem();
            if (configuredItem != null) {
                themeIndex = configuredItem.getConfig().group.index;
            }
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position, final ScenePreset preset) {
            TextView textView = holder.getTextView(R.id.pre_setting_item_text);
            ImageView iconView = (ImageView) holder.findCachedView(R.id.pre_setting_item_icon);
            textView.setText(context.getResources().getString(preset.getTitleRes()));
            applyTextColor(textView);
            // Variant 1 is the icon. Variant 2 becomes both the cell background and, further down,
            // the ripple mask.
            iconView.setImageDrawable(preset.getIconDrawable(1));
            Drawable preIconDrawable = preset.getIconDrawable(2);
            View view = holder.getItemView();
            view.setBackgroundDrawable(preIconDrawable);
            view.setTag(preset);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the 200 ms delay, presets other than SCHEDULE wait a further 350 ms in
                    // openPreset, so the editor appears about 550 ms after the tap.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            hide();
                            selectPreset(preset.getId());
                        }
                    }, 200);
                }
            });
            // Only ripple cells get the mask and the theme; any other item root keeps the plain
            // background.
            if (view instanceof RippleSquareRelativeLayout) {
                RippleSquareRelativeLayout square = (RippleSquareRelativeLayout) view;
                square.setMask(preIconDrawable);
                square.getEffect().setTheme(themeIndex);
            }
        }

        /**
         * Without a configured theme item, the text keeps the color set by the layout.
         */
        private void applyTextColor(TextView view) {
            ConfiguredItem configuredItem = ThemeManager.getInstance().getConfiguredItem();
            if (configuredItem != null) {
                view.setTextColor(configuredItem.getConfig().text.color);
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.view_guide_item;
        }

    }
}
