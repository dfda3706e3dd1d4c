/*
 * Shows one editor row for the ahead reminder mode of the item at editIndex, with the text of its
 * current option as the description. EditorView.init calls setupIcon before setupDescription, so
 * the static instance is already set when the row first shows its text. Tapping the row opens
 * showRadioDialog. The dialog preselects the current option, writes the chosen position back as
 * the reminder mode, refreshes the held instance's description and then closes. The reminder mode
 * is used as an index into EditOptions.options both when it is read and when it is written.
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
import com.elmevik.alarmclock.framework.views.widget.RadioView;

import java.util.List;

import unnamed.AlarmEvent;
import unnamed.DayOfMonthRecurrence;
import unnamed.EditOptions;
import unnamed.PopupDialog;
import unnamed.ScreenUtils;

/**
 * Editor row for the ahead reminder mode of a DayOfMonthRecurrence; tapping the title opens a
 * radio dialog, and the chosen position becomes the mode.
 */
public class AdvanceEditorView extends EditorView {
    /**
     * Rebuilt on every setupDescription call; the previous one goes away when the layout's
     * children are cleared.
     */
    private TextView descView = null;

    // Attached view whose description is refreshed after a selection in the dialog
    private static AdvanceEditorView instance;

    public AdvanceEditorView(Context context) {
        super(context);
    }

    public AdvanceEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupIcon() {
        final ImageView iconView = ((ImageView) getEventIcon());
        if (iconView != null) {
            iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_noorder));
        }
        // Set here because setupIcon runs first in setup. The row set up most recently is the one
        // the dialog refreshes.
        instance = this;
    }

    @Override
    public void setupTitle() {
        final TextView eventTitle = (TextView) getEventTitle();
        if (eventTitle == null) {
            return;
        }

        // With no items there is nothing to edit, so the row keeps its default title and gets no
        // click listener.
        if (!hasItems()) {
            return;
        }

        eventTitle.setText(getContext().getResources().getString(R.string.ahead_setting_title));
        eventTitle.setTextSize(16);
        getTitleView().setVisibility(View.GONE);

        // Swaps in the event title and makes the row's common content the tap target.
        setClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog edits the item this row describes.
                showRadioDialog(activity, EditOptions.options, items, editIndex);
            }

        });
    }

    @Override
    public void setupContent() {
    }

    @Override
    public void setupDescription() {
        final FrameLayout descLayout = (FrameLayout) getDescLayout();
        if (descLayout == null) {
            return;
        }

        descView = new TextView(getContext());

        descView.setTextSize(14);
        descView.setTextColor(getResources().getColor(R.color.edit_tip_textcolor));
        descView.setMaxWidth(ScreenUtils.dip2px(150));
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);

        if (items != null && items.size() > editIndex) {
            // Assumes the recurrence is a DayOfMonthRecurrence, and that its reminder mode is a
            // valid index into EditOptions.options.
            descView.setText(EditOptions.options.get(((DayOfMonthRecurrence) items.get(editIndex).recurrence).getAheadReminderMode()));
        }

        // Clearing first keeps a single description view in the layout when the dialog calls this
        // method again, instead of stacking a new view on each call.
        descLayout.removeAllViews();
        descLayout.addView(descView);
    }

    /**
     * Static, so it needs no view; it reaches the row only through instance. If index is out of
     * range, the radio gets no items and the selection writes nothing, but the dialog still
     * closes.
     */
    public static void showRadioDialog(final Activity activity, final List<String> contents, final List<AlarmEvent> items, final int index) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        final RadioView radio = new RadioView(activity);

        if (items != null && items.size() > index) {
            // Preselection is by option text, so a current mode M marks the entry equal to
            // EditOptions.options.get(M). With contents being EditOptions.options, as setupTitle
            // passes, that is position M.
            radio.setItems(contents, EditOptions.options.get(((DayOfMonthRecurrence) items.get(index).recurrence).getAheadReminderMode()));
        }

        builder.setContentView(radio);

        final Dialog dialog = builder.create();

        dialog.show();

        radio.setItemSelectListener(new RadioView.ItemSelectListener() {

            @Override
            public void onItemSelected(String text, int position) {
                if (items != null && items.size() > index) {
                    if (items.get(index).recurrence instanceof DayOfMonthRecurrence) {
                        ((DayOfMonthRecurrence) items.get(index).recurrence).setAheadReminderMode(position);
                        if (instance != null) {
                            instance.setupDescription();
                        }
                    }
                }
                // Dismissed after every selection, whether or not a value was written.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so a detached view is neither refreshed nor kept reachable through the static
        // field; a view that is not the one held there leaves it alone.
        if (instance == this) {
            instance = null;
        }
    }
}
