/*
 * Shows the editor row for an alarm's start and end: an all-day switch plus a date and a time
 * field for each end. Tapping a field opens a date or time picker on a one-event copy of the
 * alarm. On dismiss, the picked time is copied into the model trigger and every event, and the
 * rows are rebuilt. setupDescription must run before setupContent, because inflateBase reads
 * allDaySwitch, which only setupDescription assigns. The switch also writes the all-day flag into
 * the model and all events and hides the time fields when it is on.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleTextView;
import com.elmevik.alarmclock.framework.views.widget.SwitchButton;
import com.elmevik.alarmclock.framework.views.widget.TitlePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AlarmEvent;
import unnamed.AlarmTrigger;
import unnamed.Alarm;
import unnamed.DelayedTaskRunner;
import unnamed.TimeUtils;

public class TDPickerView extends EditorView {
    /**
     * Assigned in setupDescription and read by inflateBase, so it must exist before content is
     * built for a model with a trigger.
     */
    private SwitchButton allDaySwitch = null;
    /**
     * The four date and time views are reassigned each time inflateBase builds new rows.
     * pickListener compares the tapped view against them by identity.
     */
    private RippleTextView startDateView = null;
    private RippleTextView startTimeView = null;
    private RippleTextView endDateView = null;
    private RippleTextView endTimeView = null;

    public TDPickerView(Context context) {
        super(context);
    }

    public TDPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupIcon() {
        ImageView imageView = (ImageView)getEventIcon();
        if (imageView != null) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_timeset));
        }
    }

    @Override
    public void setupTitle() {
        TextView textView = (TextView)getEventTitle();
        if (textView != null) {
            textView.setText(getResources().getString(R.string.edit_all_day));
            textView.setTextSize(16);
            getTitleView().setVisibility(View.GONE);
            getEventTitle().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupContent() {
        FrameLayout layout = (FrameLayout)getContentView();
        if (layout != null) {
            layout.removeAllViews();
            View view = inflateBase();
            layout.addView(view);
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void setupDescription() {
        FrameLayout layout = (FrameLayout)getDescLayout();
        if (layout != null) {
            FrameLayout swithLayout = (FrameLayout)inflater.inflate(R.layout.widget_switch_button, null);
            allDaySwitch = (SwitchButton)swithLayout.findViewById(R.id.custom_swichbutton);
            // When showDetails is false the switch is shown but cannot be toggled.
            allDaySwitch.setEnabled(showDetails);

            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Reads the switch rather than the callback argument. On, it hides both time
                    // fields and stores 1; off, it shows them and stores 0. The value goes to the
                    // model trigger and to every event's trigger.
                    if (allDaySwitch.isChecked()) {
                        if (startTimeView != null) {
                            startTimeView.setVisibility(View.GONE);
                        }
                        if (endTimeView != null) {
                            endTimeView.setVisibility(View.GONE);
                        }
                        if (model.hasTrigger()) {
                            model.getTrigger().setAllDay(1);
                            for (AlarmEvent event : model.events) {
                                ((AlarmTrigger)event.trigger).setAllDay(1);
                            }
                        }
                    } else {
                        if (startTimeView != null) {
                            startTimeView.setVisibility(View.VISIBLE);
                        }
                        if (endTimeView != null) {
                            endTimeView.setVisibility(View.VISIBLE);
                        }
                        if (model.hasTrigger()) {
                            model.getTrigger().setAllDay(0);
                            for (AlarmEvent event : model.events) {
                                ((AlarmTrigger)event.trigger).setAllDay(0);
                            }
                        }
                    }
                }
            };
            allDaySwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            layout.addView(swithLayout);
        }
    }

    /**
     * Shared by all four fields. The tapped view decides whether the start or end time is edited
     * and whether a date or a time dialog opens.
     */
    View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DelayedTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The picker edits a copy whose only event holds a fresh trigger seeded
                        // with the start or end time. The model is untouched until the dialog
                        // closes.
                        final Alarm alarmClone = model.copyAlarm();
                        final AlarmTrigger trigger = new AlarmTrigger();
                        if (v == startDateView || v == startTimeView) {
                            trigger.setStartMillis(model.getTrigger().getStartMillis());
                        } else {
                            trigger.setStartMillis(model.getTrigger().getEndMillis());
                        }
                        alarmClone.events.clear();
                        alarmClone.events.add(new AlarmEvent(trigger));

                        Dialog dialog = null;
                        // Date fields use TitlePickerView's event dialog and time fields use
                        // TimePickerView's edit dialog, both at index 0 of the copy.
                        if (v == startDateView || v == endDateView) {
                            dialog = TitlePickerView.showEventDialog(
                                  activity,
                                  alarmClone,
                                  alarmClone.getEventList(),
                                  0
                            );
                        } else {
                            dialog = TimePickerView.createEditDialog(
                                  activity,
                                  alarmClone,
                                  alarmClone.getEventList(),
                                  0
                            );
                        }

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (v == startDateView || v == startTimeView) {
                                    // The picked moment is read back from the copy's single event
                                    // calendar and stored as the new start or end.
                                    model.getTrigger().setStartMillis(alarmClone.events.get(0).trigger.getCalendar().getTimeInMillis());
                                } else {
                                    model.getTrigger().setEndMillis(alarmClone.events.get(0).trigger.getCalendar().getTimeInMillis());
                                }
                                // Pushes the end to one hour after the start whenever it is not
                                // later, and one pass always satisfies the condition. For example,
                                // start 09:00 with end 08:30 gives end 10:00.
                                while (model.getTrigger().getEndMillis() <= model.getTrigger().getStartMillis()) {
                                    model.getTrigger().setEndMillis(model.getTrigger().getStartMillis() + DateUtils.HOUR_IN_MILLIS);
                                }
                                model.getTrigger().validate();
                                // Every event receives the same start and end as the model trigger
                                // after validate.
                                for (AlarmEvent e : model.events) {
                                    ((AlarmTrigger)e.trigger).setStartMillis(model.getTrigger().getStartMillis());
                                    ((AlarmTrigger)e.trigger).setEndMillis(model.getTrigger().getEndMillis());
                                }
                                // Rebuilds the rows so the fields show the new times and are
                                // rebound to pickListener.
                                setupContent();
                            }
                        });
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }
    };

    private View inflateBase() {
        LinearLayout base = new LinearLayout(activity);
        base.setOrientation(LinearLayout.VERTICAL);

        // Both rows come from the same layout, so each row's fields are found in that row by the
        // same ids.
        View startRow = inflater.inflate(R.layout.view_edit_date_time, null);

        base.addView(startRow);
        View endRow = inflater.inflate(R.layout.view_edit_date_time, null);
        base.addView(endRow);

        startDateView = (RippleTextView) startRow.findViewById(R.id.tv_date);
        startDateView.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
        startTimeView = (RippleTextView) startRow.findViewById(R.id.et_time);
        startTimeView.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
        endDateView = (RippleTextView) endRow.findViewById(R.id.tv_date);
        endDateView.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
        endTimeView = (RippleTextView) endRow.findViewById(R.id.et_time);
        endTimeView.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));

        if (model.hasTrigger()) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(model.getTrigger().getStartMillis());

            long startTime = model.getTrigger().getStartMillis();
            long endTime = model.getTrigger().getEndMillis();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(model.getTrigger().getEndMillis());

            // Each date field shows the locale's abbreviated weekday, a comma, then the
            // default-style date for that day.
            String startDateString = DateFormat.getDateInstance().format(new Date(startTime));
            String startWeekString = new SimpleDateFormat("E", Locale.getDefault()).format(new Date(startTime));
            String endDateString = DateFormat.getDateInstance().format(new Date(endTime));
            String endWeekString = new SimpleDateFormat("E",Locale.getDefault()).format(new Date(endTime));

            startDateView.setText(startWeekString+","+startDateString);
            endDateView.setText(endWeekString+","+endDateString);
            startTimeView.setText(TimeUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            endTimeView.setText(TimeUtils.formatTime(calendarEnd.get(Calendar.HOUR_OF_DAY), calendarEnd.get(Calendar.MINUTE)));

            // Without showDetails the fields show values but have no click handler, so the row is
            // read-only.
            if (showDetails) {
                startDateView.setOnClickListener(pickListener);
                endDateView.setOnClickListener(pickListener);
                startTimeView.setOnClickListener(pickListener);
                endTimeView.setOnClickListener(pickListener);
            }

            // An all-day value of 1 hides both time fields; any other value shows them. This
            // mirrors what the switch listener does.
            if (model.getTrigger().getAllDay() == 1) {
                startTimeView.setVisibility(View.GONE);
                endTimeView.setVisibility(View.GONE);
            } else {
                startTimeView.setVisibility(View.VISIBLE);
                endTimeView.setVisibility(View.VISIBLE);
            }
        }

        base.setEnabled(showDetails);

        if (model.hasTrigger()) {
            // Syncs the switch with the stored flag on every rebuild. This needs setupDescription
            // to have created the switch first.
            allDaySwitch.setChecked(model.getTrigger().getAllDay() == 1);
        }
        return base;
    }
}
