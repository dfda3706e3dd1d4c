/*
 * Builds the editable list inside an editor card, and the list depends on whether the model is an
 * alarm. Alarm models get rows of reminder offsets (AlarmTrigger items), and other models get rows
 * of clock times. setupContent clears the content frame and rebuilds it from the shared items
 * list, and every delete, add or dialog dismissal calls setupContent again, so the views are
 * thrown away and items holds the state. Before each build the items are sorted by time of day and
 * capped by a per-group maximum. New entries are appended to items before their picker dialog
 * opens, and the time-row picker removes its new entry again if that dialog is cancelled.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.AlarmTrigger;
import unnamed.DelayedTaskRunner;
import unnamed.PlainAlarm;
import unnamed.RepeatSet;
import unnamed.ScreenUtils;
import unnamed.TimeUtils;

public class HealthyEditorView extends EditorView {

    public HealthyEditorView(Context context) {
        super(context);
    }

    public HealthyEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HealthyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupIcon() {
    }

    @Override
    public void setupTitle() {
        // Non-alarm models show no heading: the divider and common content are hidden and the
        // title is left untouched.
        if (!model.isAlarm()) {
            getDivider().setVisibility(View.GONE);
            getCommonContent().setVisibility(View.GONE);
            return;
        }
        // Alarm models use the first entry of the reminder method labels as heading, shown at 16sp
        // in the event title view while the regular title view is hidden.
        TextView titleView = (TextView) this.getEventTitle();
        if (titleView != null) {
            titleView.setText(getContext().getResources().getStringArray(R.array.reminder_methods_labels)[0]);
            titleView.setTextSize(16);
            this.getTitleView().setVisibility(View.GONE);
            this.getEventTitle().setVisibility(VISIBLE);
        }
    }

    @Override
    public void setupDescription() {
    }

    @Override
    public void setupContent() {
        FrameLayout contentLayout = (FrameLayout) getContentView();
        if (contentLayout != null) {
            // The frame is rebuilt from scratch on every call, which is why each handler below can
            // just call setupContent after changing items.
            contentLayout.removeAllViews();
            // Alarm models edit their reminder offsets; every other model edits a list of clock
            // times.
            if (model.isAlarm()) {
                createReminderView(contentLayout);
            } else {
                createAlarmView(contentLayout);
            }
        }
    }

    /**
     * Returns the position of the first item matching alarm, or list.size() when none matches.
     * Items of a kind-3 group are compared by trigger offset and all others by hour and minute
     * only, so of two items at the same time of day the first one wins. The kind is read from
     * alarm's group, not from the list items.
     */
    private int findIndex(List<AlarmEvent> list, AlarmEvent alarm) {
        int index = 0;
        // Groups of kind 3 hold AlarmTrigger items and are matched by offset
        if (alarm.query.getGroup().getKind() != 3) {
            for (AlarmEvent foundAlarm : list) {
                if (foundAlarm.query.getHour() == alarm.query.getHour() && foundAlarm.query.getMinute() == alarm.query.getMinute())
                    break;
                ++index;
            }
        } else {
            for (AlarmEvent foundAlarm : list) {
                if (((AlarmTrigger) foundAlarm.query).getOffset() == ((AlarmTrigger) alarm.query).getOffset()) {
                    break;
                }
                ++index;
            }
        }
        return index;
    }

    private View createAlarmView(FrameLayout contentLayout) {
        // The layout is added to the frame before its params are touched, because getLayoutParams
        // returns null until addView has assigned default ones.
        final LinearLayout linearLayout = new LinearLayout(getContext());
        contentLayout.addView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

        if (items != null) {
            // Sorting refills items in place, so row order, the last-item lookup in createAlarm
            // and the indices passed to dialogs all follow time of day.
            sortAlarms();
            // Read once per build, after sorting, since it depends on the group of the first item.
            final int maxAlarmNumber = getMaxAlarmNumber();

            for (final AlarmEvent event : items)
                //The view of the items
            {
                // Each row is inflated without a parent and set to 48dp high once it is attached.
                View view = inflater.inflate(R.layout.view_edit_healthy, null);
                linearLayout.addView(view);
                view.getLayoutParams().height = ScreenUtils.dpToPx(48);

                // Set the time
                RippleTextView time = (RippleTextView) view.findViewById(R.id.tv_time);
                time.setText(TimeUtils.formatTime(event.query));
                time.getEffect().setColor(getContext().getResources().getColor(R.color.common_press_state));

                // Set the delete button on click listener
                view.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                    // When the delete button is pressed
                    public void onClick(View v) {
                        // If there is only one alarm, then the alarm cannot be deleted
                        if (items.size() == 1) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.invalid_msg_addalarm_selecttime), Toast.LENGTH_SHORT).show();
                        } else {
                            // The row's item is located by hour and minute through findIndex, and
                            // the whole list is then redrawn so the remaining rows get fresh
                            // closures.
                            items.remove(findIndex(items, event));
                            // Refresh the view
                            setupContent();
                        }
                    }
                });

                time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DelayedTaskRunner.postDelayed(new Runnable() {
                            public void run() {
                                // The picker receives the shared items list and this row's index,
                                // and the dismissal listener redraws the list afterwards.
                                Dialog dialog = TimePickerView.createEditDialog(activity, model, items, findIndex(items, event));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setupContent();
                                    }
                                });
                            }
                        }, 200);
                    }
                });

            }
            // Only offer the add button while below the maximum number of alarms
            if (items.size() < maxAlarmNumber) {
                // The add row is a plain TextView, 48dp high, with an 8dp bottom margin set
                // through the LinearLayout params it got on addView.
                final TextView button = new TextView(this.getContext());
                button.setTextColor(getContext().getResources().getColor(R.color.edit_tip_textcolor));
                button.setTextSize(15);
                button.setText(getResources().getString(R.string.edit_add_alarm));
                linearLayout.addView(button);
                button.getLayoutParams().height = ScreenUtils.dpToPx(48);
                button.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(0, 0, 0, ScreenUtils.dpToPx(8));

                button.setOnClickListener(new OnClickListener() {
                    // When the button is pressed
                    public void onClick(View view) {

                        // createAlarm appends the new item before the dialog opens, and its hour
                        // differs from every other item's, so findIndex matches only the appended
                        // item at the last position.
                        final AlarmEvent newAlarm = createAlarm();
                        // Show time selection dialog
                        Dialog dialog = TimePickerView.createEditDialog(activity, model, items, findIndex(items,newAlarm));

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setupContent();
                            }
                        });
                        // A cancelled pick removes the new item by identity, so no item remains
                        // without a chosen time; the dismissal that follows the cancel still
                        // redraws.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                items.remove(newAlarm);
                            }
                        });
                    }
                });
            }
        }

        // Closing 1dp rule with an 8dp top margin, added even when items is null.
        ImageView divider = new ImageView(this.getContext());
        divider.setBackgroundColor(0xFFE1E1E1); // light grey divider
        linearLayout.addView(divider);
        divider.getLayoutParams().height = ScreenUtils.dpToPx(1);
        divider.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, ScreenUtils.dpToPx(8), 0, 0);
        return linearLayout;
    }

    private View createReminderView(FrameLayout contentLayout) {
        // The card's own divider is hidden here; this view draws its closing rule itself, and only
        // when showDetails is set.
        getDivider().setVisibility(View.GONE);
        final LinearLayout linearLayout = new LinearLayout(getContext());
        contentLayout.addView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

        // Copies the remind-before labels into a list handed to every offset dialog opened from
        // this build.
        final ArrayList<String> list = new ArrayList<String>();
        for (String s : RepeatTitleView.remindBeforeLabels) {
            list.add(s);
        }

        if (items != null) {

            sortAlarms();
            final int maxAlarmNumber = getMaxAlarmNumber();

            for (final AlarmEvent event : items)
            /**The view of the items
             */
            {
                View view = inflater.inflate(R.layout.view_edit_healthy, null);
                linearLayout.addView(view);
                view.getLayoutParams().height = ScreenUtils.dpToPx(48);

                RippleTextView time = (RippleTextView) view.findViewById(R.id.tv_time);

                // Rows show each trigger's offset text; the cast requires every item of an alarm
                // model to hold an AlarmTrigger.
                time.setText(((AlarmTrigger) event.query).getOffsetText());
                time.getEffect().setColor(getContext().getResources().getColor(R.color.common_press_state));
                // Set the delete button on click listener
                view.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Removes the row's item by identity through indexOf, and has no one-item
                        // guard, so the last reminder can be deleted and items left empty.
                        items.remove(items.indexOf(event));
                        setupContent();
                    }
                });

                time.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {

                        DelayedTaskRunner.postDelayed(new Runnable() {
                            public void run() {
                                Dialog dialog = RepeatTitleView.showRemindBeforeDialog(activity, model, list, items, findIndex(items,event));
                                // showRemindBeforeDialog can return null, in which case no redraw
                                // is hooked up.
                                if (dialog != null)
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            setupContent();
                                        }
                                    });
                            }
                        }, 200);


                    }

                });

            }

            // Only offer the add button while below the maximum number of notifications
            if (items.size() < maxAlarmNumber && showDetails) {
                // Reminder lists also need showDetails for the add row, which is 44dp high instead
                // of 48dp.
                final TextView addAlarm = new TextView(this.getContext());
                addAlarm.setTextColor(getContext().getResources().getColor(R.color.edit_tip_textcolor));
                addAlarm.setTextSize(15);
                addAlarm.setText(getResources().getString(R.string.edit_add_notification));
                linearLayout.addView(addAlarm);
                addAlarm.getLayoutParams().height = ScreenUtils.dpToPx(44);
                addAlarm.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                addAlarm.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ((LinearLayout.LayoutParams) addAlarm.getLayoutParams()).setMargins(0, 0, 0, ScreenUtils.dpToPx(8));
                addAlarm.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        // This row exists only for alarm models, since setupContent builds the
                        // reminder view only then.
                        final AlarmEvent newAlarm = createNotification();
                        // Show the reminder selection dialog
                        Dialog dialog = RepeatTitleView.showRemindBeforeDialog(activity, model, list, items, findIndex(items,newAlarm));
                        if (dialog != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setupContent();
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Removes the new reminder itself, not an older one with
                                    // the same offset.
                                    items.remove(newAlarm);
                                }
                            });
                        }
                    }
                });
            }
        }
        // Without showDetails neither the add row nor the closing rule is drawn.
        if (showDetails) {
            ImageView divider = new ImageView(this.getContext());
            divider.setBackgroundColor(0xFFE1E1E1); // light grey divider
            linearLayout.addView(divider);
            divider.getLayoutParams().height = ScreenUtils.dpToPx(1);
            divider.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, ScreenUtils.dpToPx(8), 0, 0);
        }
        return linearLayout;
    }

    /**
     * Builds a new clock-time alarm at minute 0, one hour after the latest item and skipping hours
     * already taken, then appends it to items. Example: with 07:00, 08:30, 09:00, basicTime is
     * 09:00 and hour 10 is free, giving 10:00 labelled like the 09:00 alarm. With 00:15 and 23:00,
     * hour 0 clashes with 00:15, so the search continues from it and yields 01:00.
     */
    private AlarmEvent createAlarm() {
        // Starts from the current time; when items is empty no hour search runs, so its hour and
        // minute stay as they are.
        PlainAlarm alarm = PlainAlarm.fromCalendar(Calendar.getInstance());
        AlarmQuery lastUsedAlarm = null;
        // Set the time
        if (items.size() != 0) {
            // Relies on items being sorted, so the last entry is the latest time of day.
            AlarmQuery basicTime = items.get(items.size() - 1).query;
            // Select a valid time respectively
            while (true) {
                alarm.setHour((basicTime.getHour() + 1) % 24);
                lastUsedAlarm = basicTime;
                boolean foundTime = true;
                for (AlarmEvent event : items) {
                    AlarmQuery query = event.query;
                    if (query.getHour() == alarm.getHour()) {
                        foundTime = false;
                        lastUsedAlarm = query;
                        break;
                    }
                }
                // When no item uses the candidate hour, lastUsedAlarm is still basicTime, so this
                // recomputes the same candidate and sets the minute to 0.
                if (foundTime) {
                    alarm.setHour((lastUsedAlarm.getHour() + 1) % 24);
                    alarm.setMinute(0);
                    break;
                }
                // On a clash the search continues from the clashing item, stepping one hour at a
                // time and wrapping at 24.
                basicTime = lastUsedAlarm;
            }
        }
        // Group, repeat days and ringtone are copied from the first item; the repeat set is a new
        // RepeatSet built from its value rather than the same object.
        alarm.setGroupId(items.get(0).query.getGroup().getId());
        alarm.setRepeat(new RepeatSet(items.get(0).query.getRepeat().getValue()));
        alarm.setEnabled(true);
        alarm.setSound(items.get(0).query.getRingtone());
        alarm.setId(-1L);
        // The label comes from the item the hour search ended on; the group default labels apply
        // only when no search ran.
        if (lastUsedAlarm != null)
            alarm.setLabel(lastUsedAlarm.getLabel());
        else if(alarm.getGroup().getId() == AlarmGroups.WEEKDAYS.getId())
        {
            alarm.setLabel(getResources().getString(AlarmGroups.WEEKDAYS.getLabelRes()));
        }
        else if(alarm.getGroup().getId() == AlarmGroups.WEEKENDS.getId())
        {
            alarm.setLabel(getResources().getString(AlarmGroups.WEEKENDS.getLabelRes()));
        }
        else if(alarm.getGroup().getId() == AlarmGroups.EVERYDAY.getId())
        {
            alarm.setLabel(getResources().getString(AlarmGroups.EVERYDAY.getLabelRes()));
        }
        AlarmEvent newAlarm = new AlarmEvent(alarm);
        items.add(newAlarm);
        return newAlarm;
    }

    /**
     * Creates a reminder for the model's own alarm and appends it to items, or returns null for
     * non-alarm models. If copying fails, a fresh AlarmTrigger is used instead, and group, range,
     * hour, minute, label and offset are then set explicitly.
     */
    private AlarmEvent createNotification() {
        if (!model.isAlarm()) {
            return null;
        }
        AlarmTrigger newTrigger = null;
        try {
            newTrigger = model.getAlarm().copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (newTrigger == null)
            newTrigger = new AlarmTrigger();
        newTrigger.setOffset(0);
        // The do/while(false) is a block that can be left with break. The new offset is derived
        // from the last item's offset and is 30 when items is empty. Example: a last offset of 15
        // falls in [10, 25) and gives 25; 40320 (60*24*28) or more gives 10; zero or a negative
        // offset is reused as it is.
        int offset = 30;
        do {
            if (items.size() == 0)
                break;
            int cur = ((AlarmTrigger) items.get(items.size() - 1).query).getOffset();
            if (cur > 0 && cur < 10) {
                offset = 10;
                break;
            }
            if (cur >= 10 && cur < 25) {
                offset = 25;
                break;
            }
            if (cur >= 25 && cur < 30) {
                offset = 30;
                break;
            }
            if (cur >= 30 && cur < 60*24*28) {
                offset = 60*24*28;
                break;
            }
            if (cur >= 60*24*28) {
                offset = 10;
                break;
            }
            if (cur <= 0) {
                offset = cur;
                break;
            }
        } while (false);
        newTrigger.setOffset(offset);
        // Group, range, default hour and label come from the model's alarm, so the new trigger is
        // attached to the same event.
        newTrigger.setGroupId(model.getAlarm().getGroup().getId());
        newTrigger.setRange(model.getAlarm().rangeStart, model.getAlarm().rangeEnd);
        newTrigger.setEnabled(true);
        newTrigger.setHour(model.getAlarm().getDefaultHour());
        newTrigger.setMinute(0);
        newTrigger.setLabel(model.getAlarm().getLabel());
        AlarmEvent newAlarm = new AlarmEvent(newTrigger);
        items.add(newAlarm);
        return newAlarm;
    }

    /**
     * Exchange sort by minutes of the day (hour*60 + minute), so 08:30 = 510 comes before 09:00 =
     * 540. It works on an array copy, then clears and refills items, so the same list object,
     * shared with the dialogs and handlers, keeps the new order.
     */
    private void sortAlarms() // Ensure the alarms are listed in order
    {
        Object[] alarms = items.toArray();
        for (int i = 0; i < alarms.length; i++) {
            for (int j = i; j < alarms.length; j++) {
                if (((AlarmEvent) alarms[i]).query.getHour() * 60 + ((AlarmEvent) alarms[i]).query.getMinute() > (((AlarmEvent) alarms[j]).query.getHour() * 60 + ((AlarmEvent) alarms[j]).query.getMinute())) {
                    AlarmEvent temp = ((AlarmEvent) alarms[i]);
                    alarms[i] = alarms[j];
                    alarms[j] = temp;
                }
            }
        }
        items.clear();
        for (Object i : alarms) {
            items.add((AlarmEvent) i);
        }
    }

    /**
     * Limit on how many entries the add row allows. The id checks run before the kind check, so a
     * kind-3 group with one of these ids takes that id's limit; an empty list or any other group
     * gets 5.
     */
    private int getMaxAlarmNumber() {
        int maxAlarmNumber = 5;
        if (items.size() > 0) {
            AlarmQuery firstItem = items.get(0).query;
            // Set the maximum number of alarms accordind to the selected event type
            if (firstItem.getGroup().getId() == AlarmGroups.EVERYDAY.getId()) {
                // Everyday allows 5 alarms
                maxAlarmNumber = 5;
            } else if (firstItem.getGroup().getId() == AlarmGroups.WEEKDAYS.getId()) {
                // Weekdays allows 8 alarms
                maxAlarmNumber = 8;
            } else if (firstItem.getGroup().getId() == AlarmGroups.WEEKENDS.getId()) {
                // Weekends allows 5 alarms
                maxAlarmNumber = 5;
            } else if ( firstItem.getGroup().getKind() == 3 ) {
                // Groups of kind 3 hold AlarmTrigger items with their own limit
                maxAlarmNumber = ((AlarmTrigger) firstItem).getMaxCount();
            }
        }
        return maxAlarmNumber;
    }

}
