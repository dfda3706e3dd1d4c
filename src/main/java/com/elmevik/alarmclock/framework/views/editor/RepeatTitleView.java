/*
 * Builds the editor row that shows and changes an alarm's repeat rule, plus a dialog for its
 * remind-before time. setupTitle refreshes the shared static repeat label list from the trigger's
 * start weekday. A tap in details mode copies that list and opens showRepeatDialog, which
 * preselects the current rule and writes the chosen rule into the alarm trigger. It then copies
 * the rule to every event's trigger, recalculates them and redraws the description of the row held
 * in a static weak reference. showRemindBeforeDialog maps preset labels to minute offsets on one
 * event's trigger. Choices are matched by label text, so the label lists and the dialog options
 * must stay in step.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.RadioView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmEvent;
import unnamed.AlarmTrigger;
import unnamed.PopupDialog;
import unnamed.ScreenUtils;
import unnamed.TimeTools;

/**
 * Main view for repeate settings
 */
public class RepeatTitleView extends EditorView {
    /**
     * Entry 2 stays empty until refreshRepeatLabels fills in the weekly label from the trigger.
     * The list is static and shared, and the repeat dialog matches choices by comparing names
     * against it.
     */
    public static List<String> repeatLabels = Arrays.asList(
            MainApp.getInstance().getResources().getString(R.string.does_not_repeat),
            MainApp.getInstance().getResources().getQuantityString(R.plurals.daily, 1, 1),
            "",
            MainApp.getInstance().getResources().getString(R.string.monthly),
            MainApp.getInstance().getResources().getString(R.string.yearly_plain)
    );

    /**
     * Preset reminder labels in the order showRemindBeforeDialog maps to 0, 10, 25, 30 and 40320
     * minutes; the last label reads four weeks, and 4 × 7 × 24 × 60 = 40320.
     */
    public static final List<String> remindBeforeLabels = Arrays.asList(
            MainApp.getInstance().getString(R.string.notify_time_atonce),
            10 + " " + MainApp.getInstance().getString(R.string.edit_lang_mins) + " " + MainApp.getInstance().getString(R.string.edit_lang_before),
            25 + " " + MainApp.getInstance().getString(R.string.edit_lang_mins) + " " + MainApp.getInstance().getString(R.string.edit_lang_before),
            30 + " " + MainApp.getInstance().getString(R.string.edit_lang_mins) + " " + MainApp.getInstance().getString(R.string.edit_lang_before),
            4 + " " + MainApp.getInstance().getString(R.string.edit_lang_weeks) + " " + MainApp.getInstance().getString(R.string.edit_lang_before)
    );

    /**
     * The view last set up through setupIcon, which the repeat dialog refreshes after a choice.
     * Held weakly so a closed screen's row is not kept.
     */
    private static WeakReference<RepeatTitleView> instance;
    /**
     * Description text view, recreated on each setupDescription call.
     */
    private TextView descText = null;

    public RepeatTitleView(Context context) {
        super(context);
    }

    public RepeatTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupIcon() {
        ImageView iconView = (ImageView) getEventIcon();
        if (iconView != null) {
            iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_repeat));
        }

        // Each call replaces the reference, so the dialog refreshes whichever row was set up last.
        instance = new WeakReference<RepeatTitleView>(this);
    }

    @Override
    public void setupTitle() {
        TextView titleView = (TextView) getEventTitle();
        if (titleView != null) {
            String title = getContext().getResources().getString(R.string.repeate_setting_title);

            // Shows the fixed title in details mode or when there is no trigger; otherwise it
            // shows the trigger's own description.
            titleView.setText(showDetails || !model.hasTrigger() ? title : model.getTrigger().describe());
            titleView.setTextSize(16);
            refreshRepeatLabels();
            getTitleView().setVisibility(View.GONE);
        }

        setClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The copy is needed because showRepeatDialog may insert a custom entry at
                // position 0. The list from Arrays.asList is fixed-size, so adding to it directly
                // would throw UnsupportedOperationException. Outside details mode, a tap does
                // nothing.
                if (showDetails) {

                    ArrayList<String> opts = new ArrayList<String>();
                    for (String opt : repeatLabels) {
                        opts.add(opt);
                    }

                    showRepeatDialog(activity, model, opts);
                }
            }
        });

    }

    @Override
    public void setupContent() {
    }

    @Override
    public void setupDescription() {
        // description
        FrameLayout descFrame = (FrameLayout) getDescLayout();
        if (descFrame != null) {
            descFrame.removeAllViews();

            descText = new TextView(getContext());
            descText.setTextSize(12);
            descText.setTextColor(getResources().getColor(R.color.edit_tip_textcolor));
            descText.setMaxWidth(ScreenUtils.dpToPx(150));
            descText.setMaxLines(2);
            descText.setEllipsize(TextUtils.TruncateAt.END);

            if (model.hasTrigger()) {
                descText.setText(model.getTrigger().describe());
            }

            descFrame.addView(descText);
        }
    }

    private void refreshRepeatLabels() {
        // Without a trigger, the list keeps its last content: either the empty weekly entry from
        // start-up or the weekday label of a row set up earlier, since the list is static.
        if (model.hasTrigger()) {
            long startTime = model.getTrigger().getStartMillis();

            // The weekly label names the weekday of the trigger's start time, so it matches the
            // text the dialog later compares against.
            repeatLabels = Arrays.asList(
                    MainApp.getInstance().getResources().getString(R.string.does_not_repeat),
                    MainApp.getInstance().getResources().getQuantityString(R.plurals.daily, 1, 1),
                    MainApp.getInstance().getResources().getQuantityString(R.plurals.weekly, 1, 1, TimeTools.formatWeekday(startTime)),
                    MainApp.getInstance().getResources().getString(R.string.monthly),
                    MainApp.getInstance().getResources().getString(R.string.yearly_plain)
            );
        }
    }

    public static Dialog showRepeatDialog(Activity activity, final Alarm alarm, final List<String> options) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final RadioView radioView = new RadioView(activity);

        // For preset rules, kind 0 selects the first option; otherwise unit 0 to 3 selects options
        // 1 to 4. A rule that is not a preset gets its description inserted at the top and
        // preselected, which shifts the preset options down by one. With no trigger, nothing is
        // preselected.
        if (alarm.hasTrigger()) {

            if (TimeTools.isPresetRepeat(alarm.getTrigger())) {

                if (alarm.getTrigger().repeat.kind == 0) {
                    radioView.setItems(options, options.get(0));
                } else if (alarm.getTrigger().repeat.unit == 0) {
                    radioView.setItems(options, options.get(1));
                } else if (alarm.getTrigger().repeat.unit == 1) {
                    radioView.setItems(options, options.get(2));
                } else if (alarm.getTrigger().repeat.unit == 2) {
                    radioView.setItems(options, options.get(3));
                } else if (alarm.getTrigger().repeat.unit == 3) {
                    radioView.setItems(options, options.get(4));
                }
            } else {
                // custom repeat type
                options.add(0, alarm.getTrigger().describe());
                radioView.setItems(options, options.get(0));
            }
        }

        builder.setView(radioView);
        final Dialog dialog = builder.create();
        dialog.show();
        radioView.setItemSelectListener(new RadioView.ItemSelectListener() {

            @Override
            public void onItemSelected(String name, int position) {

                if (alarm.hasTrigger()) {
                    TimeTools.isPresetRepeat(alarm.getTrigger());

                    // Matching is by name against the static list, not by position, so the
                    // inserted custom entry matches none of these and leaves the rule unchanged.
                    // Each preset sets count 1 and end 0.
                    if (name.equals(repeatLabels.get(0))) {
                        alarm.getTrigger().repeat.kind = 0;
                    } else if (name.equals(repeatLabels.get(1))) {
                        alarm.getTrigger().repeat.kind = 1;
                        alarm.getTrigger().repeat.unit = 0;
                        alarm.getTrigger().repeat.count = 1;
                        alarm.getTrigger().repeat.end = 0;
                    } else if (name.equals(repeatLabels.get(2))) {
                        alarm.getTrigger().repeat.kind = 1;
                        alarm.getTrigger().repeat.unit = 1;
                        alarm.getTrigger().repeat.count = 1;
                        alarm.getTrigger().repeat.end = 0;
                        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and
                        // subtracting 1 gives indexes 0 to 6. For example, Tuesday (3) sets only
                        // weekdays[2].
                        int weeday = alarm.getTrigger().getCalendar().get(Calendar.DAY_OF_WEEK) - 1;
                        for (int i = 0; i < 7; i++) {
                            if (weeday == i) {
                                alarm.getTrigger().repeat.weekdays[i] = true;
                            } else {
                                alarm.getTrigger().repeat.weekdays[i] = false;
                            }
                        }
                    } else if (name.equals(repeatLabels.get(3))) {
                        alarm.getTrigger().repeat.kind = 1;
                        alarm.getTrigger().repeat.unit = 2;
                        // Monthly repeats use the trigger's current day of month, so the 31st
                        // stores 31; month is reset to 0.
                        alarm.getTrigger().repeat.dayOfMonth = alarm.getTrigger().getCalendar().get(Calendar.DAY_OF_MONTH);
                        alarm.getTrigger().repeat.month = 0;
                        alarm.getTrigger().repeat.count = 1;
                        alarm.getTrigger().repeat.end = 0;
                    } else if (name.equals(repeatLabels.get(4))) {
                        alarm.getTrigger().repeat.kind = 1;
                        alarm.getTrigger().repeat.unit = 3;
                        alarm.getTrigger().repeat.count = 1;
                        alarm.getTrigger().repeat.end = 0;
                    }
                }

                alarm.getTrigger().recalculate();

                // Every event trigger is given the same repeat object, not a copy, so later
                // changes to it reach all of them; each trigger is then recalculated.
                for (AlarmEvent event : alarm.events) {
                    ((AlarmTrigger) event.trigger).repeat = alarm.getTrigger().repeat;
                    ((AlarmTrigger) event.trigger).recalculate();
                }

                // instance is set only by setupIcon, so a row must have been set up before a
                // choice is made here. The weak reference may already be cleared, hence the null
                // check.
                RepeatTitleView row = instance.get();
                if (row != null) {
                    row.setupDescription();
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns null without showing anything when index is past the end of events. A label that is
     * not a preset is inserted at position 0 of options, so options must accept additions. The
     * current label is then preselected by its position in options.
     */
    public static Dialog showRemindBeforeDialog(Activity activity, final Alarm alarm, final List<String> options, final List<AlarmEvent> events, final int index) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final RadioView radioView = new RadioView(activity);

        if (events.size() <= index) {
            return null;
        }

        final AlarmTrigger trigger = (AlarmTrigger) events.get(index).trigger;
        String remindOffset = trigger.getRemindBeforeLabel();
        if (!remindBeforeLabels.contains(remindOffset)) {
            options.add(0, trigger.getRemindBeforeLabel());
        }

        radioView.setItems(options, options.get(options.indexOf(remindOffset)));

        builder.setView(radioView);
        final Dialog dialog = builder.create();
        dialog.show();
        radioView.setItemSelectListener(new RadioView.ItemSelectListener() {

            @Override
            public void onItemSelected(String name, int position) {

                if (trigger != null) {
                    // Label text maps to minutes, and the inserted non-preset label matches none,
                    // leaving the value as it was. No row is refreshed afterwards.
                    if (name.equals(remindBeforeLabels.get(0))) {
                        trigger.setRemindBefore(0);
                    } else if (name.equals(remindBeforeLabels.get(1))) {
                        trigger.setRemindBefore(10);
                    } else if (name.equals(remindBeforeLabels.get(2))) {
                        trigger.setRemindBefore(25);
                    } else if (name.equals(remindBeforeLabels.get(3))) {
                        trigger.setRemindBefore(30);
                    } else if (name.equals(remindBeforeLabels.get(4))) {
                        trigger.setRemindBefore(40320);
                    }
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }
}
