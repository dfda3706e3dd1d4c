/*
 * Edits the label of an alarm or event through the card's title field, and hides the card's
 * content and description parts. setupTitle picks the query being labelled (the model's alarm,
 * otherwise the first item) and attaches a text watcher to the field. The watcher writes each edit
 * into the items' labels and shows or hides the clear icon through refreshHint, and the clear icon
 * empties both the label and the field.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleImageView;

import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.AnimatorFactory;

public class RemarkEditorView extends EditorView {

    private EditText titleEdit = null;
    private View clearIcon = null;
    /**
     * Query whose label the field edits; it stays null when the model is not an alarm and items is
     * empty, and then no watcher is attached.
     */
    private AlarmQuery currentAlarm = null;
    /**
     * Text last written to all items; the watcher compares against it to tell a new edit from its
     * own restores.
     */
    private String lastLabel = "";


    public RemarkEditorView(Context context) {
        super(context);
    }

    public RemarkEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemarkEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hiding the icon also removes the title's margins so the title takes the icon's space;
     * showing the icon again does not restore them.
     */
    public void setIconVisibility(int visibility) {
        getEventIcon().setVisibility(visibility);
        if (visibility == View.GONE) {
            ((RelativeLayout.LayoutParams) getTitleView().getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void setupIcon() {
        ImageView icon = (ImageView) getEventIcon();
        if (icon != null) {
            // Groups of kind 3 use the schedule icon
            if (model.isAlarm() && model.getAlarm().getGroup().getKind() == 3 ) {
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_schedule));
            } else {
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_eventtype));
            }
        }
    }

    @Override
    public void setupTitle() {
        titleEdit = (EditText) getTitleView();
        if (titleEdit != null) {
            if (model.isAlarm()) {
                currentAlarm = model.getAlarm();
            } else if (items != null && items.size() > 0) {
                currentAlarm = items.get(0).query;
            }
            // Use the label as the text
            if (currentAlarm != null) {
                // The text and lastLabel are set before the watcher is added, so this initial fill
                // is not treated as an edit.
                String label = currentAlarm.getLabel();
                titleEdit.setText(label);
                lastLabel = label;
                titleEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                titleEdit.addTextChangedListener(textWatcher);
                // The hint is the group's default label and shows while the label is empty;
                // editing is disabled unless showDetails is set.
                titleEdit.setHint(getContext().getResources().getString(AlarmGroups.fromId(currentAlarm.getGroup().getId()).getLabelRes()));
                titleEdit.setHintTextColor(getResources().getColor(R.color.textColorSecondary));
                titleEdit.setEnabled(showDetails);
            }

            titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        refreshHint();
                    }
                }
            });
        }

        clearIcon = getIcon();
        if (clearIcon != null) {

            clearIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text to empty fires the watcher, which sees a change from
                    // lastLabel and clears every item's label too.
                    if (currentAlarm != null) {
                        currentAlarm.setLabel("");
                    }
                    titleEdit.setText("");
                }
            });
            ((RippleImageView) clearIcon).getEffect().setColor(getContext().getResources().getColor(R.color.edit_press_state));
        }
    }

    @Override
    public void setupContent() {
        getContentView().setVisibility(View.GONE);
    }

    @Override
    public void setupDescription() {
        View layout = getDescLayout();
        if (layout != null)
            layout.setVisibility(View.GONE);
    }

    /**
     * Attached only from setupTitle when currentAlarm is non-null.
     */
    TextWatcher textWatcher = new TextWatcher() {

        private final int maxLength = 999;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Text longer than 999 characters is replaced by the stored label; that setText runs
            // this method again with the shorter text.
            if (titleEdit.getText().length() > maxLength) {
                // Too long: restore the stored label
                titleEdit.setText(currentAlarm.getLabel());
            } else if (!titleEdit.getText().toString().equals(lastLabel)) {
                setAlarmLabel(titleEdit.getText().toString());
                lastLabel = titleEdit.getText().toString();
            } else if (!titleEdit.getText().toString().equals(currentAlarm.getLabel())) {
                titleEdit.setText(currentAlarm.getLabel());
            }


            // The field's final text is written back to currentAlarm on every change, including
            // the restores above.
            if (currentAlarm != null) {
                currentAlarm.setLabel(titleEdit.getText().toString());
                // Groups of kind 1 share the label across all items
                if (currentAlarm.getGroup().getKind() == 1 && items != null) {
                    for (AlarmEvent e : items) {
                        e.query.setLabel(titleEdit.getText().toString());
                    }
                }
                refreshHint();


            }


        }


        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * Writes the label to every item whatever the group kind; a null or empty items list is left
     * alone.
     */
    private void setAlarmLabel(String label) {
        if (items == null)
            return;
        if (items.isEmpty())
            return;
        for (AlarmEvent e : items) {
            e.query.setLabel(label);
        }
    }

    /**
     * Shows the clear icon only while there is text: it fades out when the field is empty and
     * fades in only from GONE, so a call with no state change does nothing.
     */
    private void refreshHint() {


        if (titleEdit.getText().toString().equals("") && clearIcon.getVisibility() != View.GONE) {
            AnimatorFactory.fadeOut(clearIcon, 0, 0);
        } else if (!titleEdit.getText().toString().equals("") && clearIcon.getVisibility() == View.GONE) {
            AnimatorFactory.fadeIn(clearIcon, 0, 0);
        }
    }
}
