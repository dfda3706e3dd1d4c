/*
 * Builds the editor row for an event's reminder offset and, when made visible, its snooze count,
 * and opens the radio-list dialogs that change them. The row's setup methods fill icon, title,
 * content and description. setupIcon also stores the view in a static field, which the two static
 * dialog methods use to redraw the description or content after a choice. Both dialogs read the
 * event at the given index to preselect an option. A reminder choice is written to every event in
 * the list, while a snooze choice is written only to the event at the index, and
 * onDetachedFromWindow clears the static field.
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

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.RadioView;

import java.util.List;

import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.DelayedTaskRunner;
import unnamed.PopupDialog;
import unnamed.ScreenUtils;
import unnamed.TimeLabels;
import unnamed.TimeOfDayTrigger;

/**
 * PUT OFF view in edit Page;
 */
public class ReminderEditorView extends EditorView {
    /**
     * Row most recently set up by setupIcon; the static dialogs refresh this row, which may not be
     * the one that opened them when several rows exist.
     */
    private static ReminderEditorView instance;
    private TextView descText = null;

    /**
     * Gates setupContent: while false, the snooze-count content is not built and only the divider
     * is shown, so setVisible has to be called before setupContent to take effect.
     */
    private boolean visible = false;

    public ReminderEditorView(Context context) {
        super(context);
    }

    public ReminderEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setupIcon() {
        ImageView iconView = (ImageView) getEventIcon();
        if (iconView != null) {
            iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_snooze));
        }
        // Runs on every setup, so the last row whose icon was set up is the one the dialogs
        // refresh.
        instance = this;
    }

    @Override
    public void setupTitle() {
        TextView titleView = (TextView) getEventTitle();
        if (titleView != null && items != null && items.size() > 0) {

            // The first event's group decides the title: snooze-group events get the snooze title
            // and any other group gets the put-off title. Nothing is set when items is null or
            // empty, but the click listener below is still installed.
            if (items.get(0).trigger.getGroup().getId() == AlarmGroups.SNOOZE.getId()) {
                titleView.setText(getContext().getResources().getString(R.string.snooze_setting_title));
            } else {
                titleView.setText(getContext().getResources().getString(R.string.edit_put_off));
            }

            titleView.setTextSize(16);
            getTitleView().setVisibility(View.GONE);
        }
        setClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog preselects the offset of the event this row describes, and a choice
                // is written to every event.
                showRemindBeforeDialog(activity, TimeLabels.remindBeforeLabels, items, editIndex);
            }
        });

        getDivider().setVisibility(View.GONE);
    }

    @Override
    public void setupContent() {

        if (!visible) {
            getDivider().setVisibility(View.VISIBLE);
            return;
        }

        FrameLayout contentFrame = (FrameLayout) getContentView();
        contentFrame.setClipChildren(false);
        if (contentFrame == null)
            return;

        contentFrame.removeAllViews();
        View contentView = inflater.inflate(R.layout.view_edit_snooze_times, contentFrame);

        // The event at editIndex must carry a TimeOfDayTrigger, or this cast throws. A count of -1
        // is shown with the third snooze label instead of a number, while a count of 3 shows "3".
        int times = ((TimeOfDayTrigger) items.get(editIndex).trigger).getSnoozeTimes();

        TextView timesToSnoozeText = (TextView) contentView.findViewById(R.id.tv_times);
        RippleRelativeLayout rootLayout = (RippleRelativeLayout) contentView.findViewById(R.id.layout_root);

        if (times != -1) {
            timesToSnoozeText.setText("" + times);
        } else {
            timesToSnoozeText.setText("" + TimeLabels.snoozeLabels.get(2));
        }

        rootLayout.getEffect().setColor(getResources().getColor(R.color.grey));
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens 200 ms after the tap instead of at once.
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnoozeTimesDialog(activity, TimeLabels.snoozeLabels, items, editIndex);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void setupDescription() {
        // description
        FrameLayout descFrame = (FrameLayout) getDescLayout();
        if (descFrame != null) {
            descFrame.removeAllViews();

            descText = new TextView(getContext());
            descText.setTextSize(14);
            descText.setTextColor(getResources().getColor(R.color.edit_tip_textcolor));
            descText.setMaxWidth(ScreenUtils.dpToPx(150));
            descText.setSingleLine();
            descText.setEllipsize(TextUtils.TruncateAt.END);

            // Without an event at editIndex, the text view is still added, just empty.
            if (items != null && items.size() > editIndex) {
                // The stored remind-before value is used directly as an index into the label list,
                // so it has to lie within that list's bounds.
                descText.setText(TimeLabels.remindBeforeLabels.get(items.get(editIndex).trigger.getRemindBefore()));
            }

            descFrame.addView(descText);
        }
    }

    /**
     * Shows the reminder list with the current event's label preselected, and preselects nothing
     * if index is out of range. Selecting position p stores p as the offset of every event, so the
     * stored value is a list position rather than a duration. The description of the static row is
     * then redrawn.
     */
    public static void showRemindBeforeDialog(Activity activity, final List<String> options, final List<AlarmEvent> events, final int index) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final RadioView radioView = new RadioView(activity);

        if (events != null && events.size() > index) {
            radioView.setItems(options, TimeLabels.remindBeforeLabels.get(events.get(index).trigger.getRemindBefore()));
        }

        builder.setView(radioView);
        final Dialog dialog = builder.create();
        dialog.show();
        radioView.setItemSelectListener(new RadioView.ItemSelectListener() {

            @Override
            public void onItemSelected(String name, int position) {

                if (events != null) {
                    for (AlarmEvent event : events) {
                        event.trigger.setReminderOffset(position);
                    }

                    if (instance != null) {
                        instance.setupDescription();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    public static void showSnoozeTimesDialog(Activity activity, final List<String> options, final List<AlarmEvent> events, final int index) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final RadioView radioView = new RadioView(activity);

        if (events != null && events.size() > index) {
            // Maps the stored count to a label: 3 to the first, 5 to the second and -1 to the
            // third. Any other count falls back to the first label.
            String snoozeTimes = TimeLabels.snoozeLabels.get(0);
            int interval = ((TimeOfDayTrigger) events.get(index).trigger).getSnoozeTimes();

            if (interval == 3) {
                snoozeTimes = TimeLabels.snoozeLabels.get(0);
            } else if (interval == 5) {
                snoozeTimes = TimeLabels.snoozeLabels.get(1);
            } else if (interval == -1) {
                snoozeTimes = TimeLabels.snoozeLabels.get(2);
            }

            radioView.setItems(options, snoozeTimes);
        }

        builder.setView(radioView);
        final Dialog dialog = builder.create();
        dialog.show();
        radioView.setItemSelectListener(new RadioView.ItemSelectListener() {

            @Override
            public void onItemSelected(String name, int position) {

                // Inverse mapping: position 0 stores 3, 1 stores 5, 2 stores -1, and any other
                // position keeps the default 3. Only the event at index changes, and only when its
                // trigger is a TimeOfDayTrigger; the dialog is dismissed either way.
                if (events != null && events.size() > index && (events.get(index).trigger instanceof TimeOfDayTrigger)) {

                    int interval = 3;
                    if (position == 0) {
                        interval = 3;
                    } else if (position == 1) {
                        interval = 5;
                    } else if (position == 2) {
                        interval = -1;
                    }

                    ((TimeOfDayTrigger) events.get(index).trigger).setSnoozeTimes(interval);

                    if (instance != null) {
                        instance.setupContent();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the static reference so a detached view is no longer refreshed by the dialogs; a
        // view that is not the one held there leaves it alone.
        if (instance == this) {
            instance = null;
        }
    }
}
