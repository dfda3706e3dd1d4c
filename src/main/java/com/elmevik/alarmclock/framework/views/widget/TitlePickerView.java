/*
 * Shows the date of the first alarm event as this editor row's title; tapping the row opens a date
 * dialog. Confirming the dialog writes the chosen year, month and day into the event's alarm, then
 * refreshes the title of the row held in the static instance. A second static dialog only reports
 * the chosen date through DateSetListener. Both dialogs wait 200 ms after the OK tap, and the row
 * waits 200 ms after its own tap, before acting, using DelayedTaskRunner.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.DateEditorView;
import com.elmevik.alarmclock.framework.views.editor.EditorView;
import com.elmevik.alarmclock.framework.views.ripple.RippleTextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmEvent;
import unnamed.DelayedTaskRunner;
import unnamed.PopupDialog;
import unnamed.ScreenUtils;

public class TitlePickerView extends EditorView {

    /**
     * Holds the view that was tapped last, or else whose setupIcon ran last. showEventDialog
     * refreshes that view's title after a date is confirmed.
     */
    private static TitlePickerView instance;

    public TitlePickerView(Context context) {
        super(context);
    }

    public TitlePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupDescription() {

    }

    @Override
    public void setupIcon() {
        // Makes this row the refresh target even before it is ever tapped.
        instance = this;

        ImageView icon = (ImageView) getEventIcon();

        if (icon != null)
        {
            // Swaps in the fixed edit-schedule drawable, but only when the event icon view exists.
            icon.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.normal_ic_edit_schedule
            ));
        }
    }

    @Override
    public void setupTitle() {

        TextView title = (TextView) getEventTitle();
        // Shows the first event's alarm date, formatted by DateFormat.getDateInstance() in the
        // default style and locale, and hides the separate title view.
        if (title != null && items != null && items.size() > 0)
        {
            title.setText(DateFormat.getDateInstance().format(new Date(items.get(0).alarm.getCalendar().getTimeInMillis())));
            title.setTextSize(16);
            getTitleView().setVisibility(View.GONE);
        }
        // The click listener is only installed when there is at least one event.
        if (items != null && items.size() > 0)
        {
            setClickListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance = TitlePickerView.this;
                    // The dialog opens 200 ms after the tap and always edits the event at index 0.
                    DelayedTaskRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEventDialog(activity, model, items, 0);
                        }
                    }, 200L);

                }
            });
        }

    }

    /**
     * Builds, shows and returns a popup holding a non-editable date picker set up from the model
     * and events. An OK row under the picker writes the date back.
     */
    public static Dialog showEventDialog(final Activity activity, final Alarm model, final List<AlarmEvent> items, final int index) {

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final DateEditorView pickerView = new DateEditorView(activity);
        pickerView.setEditable(false);
        pickerView.init(activity, model, items);
        final RippleTextView okView = new RippleTextView(activity);
        okView.getEffect().setColor(MainApp.getInstance().getResources()
                .getColor(R.color.common_press_state));
        okView.setText(activity.getResources().getString(R.string.common_ok));
        okView.setAllCaps(true);
        okView.setTextColor(activity.getResources().getColor(R.color.edit_tip_textcolor));
        okView.setTextSize(16);
        okView.setGravity(Gravity.CENTER);

        // The OK view has to be added before its layout params are read below, since addView is
        // what gives it params.
        pickerView.addView(okView);


        okView.getLayoutParams().height = ScreenUtils.dp(56);
        okView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        builder.setView(pickerView);

        final Dialog dialog = builder.create();
        // After create, removes the content view's left, right and bottom padding and keeps its
        // top padding.
        builder.contentView.setPadding(0, builder.contentView.getPaddingTop(), 0, 0);

        // Height is 56 dp for the OK row plus 150 dp for the picker.
        pickerView.getContentView().getLayoutParams().height = ScreenUtils.dp(56) + ScreenUtils.dp(150);


        ((LinearLayout.LayoutParams) pickerView.getContentView().getLayoutParams()).setMargins(0, 0, 0, 0);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When items is null or index is out of range, nothing is written, but the
                        // dialog is still dismissed.
                        if (items != null && items.size() > index) {
                            items.get(index).alarm.setYear(pickerView.year);
                            items.get(index).alarm.setMonth(pickerView.month);
                            items.get(index).alarm.setDay(pickerView.day);
                            // A tapped row refreshes itself; a dialog opened from elsewhere
                            // refreshes the row tapped or set up last.
                            if (instance != null)
                            {
                                // The title is rebuilt from items.get(0), so an edit at any other
                                // index does not show in the title.
                                instance.setupTitle();
                            }
                        }
                        dialog.dismiss();
                    }
                }, 200L);
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Shows a picker pre-set to the given date and, 200 ms after OK, passes the chosen values to
     * the listener. The listener is called without a null check.
     */
    public static Dialog showDatePickerDialog(final Activity activity, final int year, final int month, final int day,
                                              final DateSetListener listener) {

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final DateEditorView pickerView = new DateEditorView(activity);
        // Null model and events, since this dialog only reports a date and writes into no alarm.
        pickerView.init(activity, null, null);
        pickerView.setDate(year, month, day);
        final RippleTextView okView = new RippleTextView(activity);
        okView.getEffect().setColor(MainApp.getInstance().getResources()
                .getColor(R.color.common_press_state));

        okView.setText(activity.getResources().getString(R.string.common_ok));
        okView.setTextColor(activity.getResources().getColor(R.color.edit_tip_textcolor));

        okView.setTextSize(16);
        okView.setAllCaps(true);
        okView.setGravity(Gravity.CENTER);

        pickerView.addView(okView);

        okView.getLayoutParams().height = ScreenUtils.dp(56);
        okView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        builder.setView(pickerView);

        final Dialog dialog = builder.create();
        builder.contentView.setPadding(0, builder.contentView.getPaddingTop(), 0, 0);

        pickerView.getContentView().getLayoutParams().height = ScreenUtils.dp(56) + ScreenUtils.dp(150);

        ((LinearLayout.LayoutParams) pickerView.getContentView().getLayoutParams())
                .setMargins(ScreenUtils.dp(8), ScreenUtils.dp(12), ScreenUtils.dp(8), ScreenUtils.dp(0));

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDateSet(pickerView.year, pickerView.month, pickerView.day);
                        dialog.dismiss();
                    }
                }, 200L);
            }
        });

        dialog.show();
        return dialog;
    }

    @Override
    public void setupContent() {

    }

    public interface DateSetListener {
        public void onDateSet(int year, int month, int day);
    }

}
