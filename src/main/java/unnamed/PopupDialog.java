/*
 * Builds a styled dialog without a title bar from an inflated panel. The builder collects a title,
 * a message, an optional view, a check label and up to two buttons, and create() makes visible
 * only the parts that were set. A button click passes the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to its listener. The check box is looked up only when a label was given, and
 * isChecked reads it later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

/**
 * The app's dialog: a title, a message, a custom view, a "don't ask again" box and two buttons,
 * each shown only when set. Buttons do not dismiss by themselves; their listeners get the dialog.
 * Back and a tap outside cancel it.
 */
public class PopupDialog extends Dialog {

    /**
     * Null unless the builder set a check label; isChecked treats null as unchecked.
     */
    private CheckBox checkBox;

    /**
     * Private, so a dialog can only come from PopupDialogBuilder.create.
     */
    private PopupDialog(Context context) {
        super(context, R.style.PopupDialog);
    }

    /** State of the box a builder labels with setCheckLabel. */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public static class PopupDialogBuilder {

        /** The padded panel around the content; both names are the same view after create(). */
        public View rootView;
        public View contentView;

        private final Context context;
        private String title;
        private String message;
        /**
         * A string resource id; 0 means no check box.
         */
        private int checkLabel;
        /**
         * The custom content; create detaches it from any current parent before adding it.
         */
        private View view;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public PopupDialogBuilder(Context context) {
            this.context = context;
        }

        public PopupDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PopupDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Labels and shows the "don't ask again" box that PopupDialog.isChecked reads. */
        public PopupDialogBuilder setCheckLabel(int labelRes) {
            this.checkLabel = labelRes;
            return this;
        }

        public PopupDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Alias of setView: both fill the same slot, and the later call wins.
         */
        public PopupDialogBuilder setContentView(View view) {
            return setView(view);
        }

        public PopupDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public PopupDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Alias of create; each call makes a new dialog and inflates a new panel.
         */
        public PopupDialog build() {
            return create();
        }

        public PopupDialog create() {
            final PopupDialog dialog = new PopupDialog(context);
            // This has to come before setContentView below, because window features cannot be
            // requested once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View panel = LayoutInflater.from(dialog.getContext()).inflate(R.layout.popup_dialog, null);
            showText((TextView) panel.findViewById(R.id.popup_title), title);
            showText((TextView) panel.findViewById(R.id.popup_message), message);
            if (view != null) {
                FrameLayout frame = (FrameLayout) panel.findViewById(R.id.popup_content);
                // A view can have only one parent, so it is removed from its earlier parent first;
                // otherwise addView would throw.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
                frame.setVisibility(View.VISIBLE);
            }
            // The dialog gets a box reference only here, so without a label isChecked stays false.
            if (checkLabel != 0) {
                dialog.checkBox = (CheckBox) panel.findViewById(R.id.popup_check);
                dialog.checkBox.setText(checkLabel);
                dialog.checkBox.setVisibility(View.VISIBLE);
            }
            // Each button is bound on its own, and the button row is shown if either one has text.
            // For example, with only setPositiveButton called, negative is false, positive is
            // true, and the row is visible.
            boolean negative = bindButton(dialog, (TextView) panel.findViewById(R.id.popup_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            boolean positive = bindButton(dialog, (TextView) panel.findViewById(R.id.popup_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (negative || positive) {
                panel.findViewById(R.id.popup_buttons).setVisibility(View.VISIBLE);
            }
            dialog.setContentView(panel);
            // A tap outside cancels the dialog without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);
            // Both fields are replaced by the newest panel on every create.
            rootView = panel;
            contentView = panel;
            return dialog;
        }

        private static void showText(TextView textView, String text) {
            if (text != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }

        private static boolean bindButton(final PopupDialog dialog, TextView button, String text,
                                          final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button, while an empty string still shows it.
            if (text == null) {
                return false;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the button is visible but does nothing, and it does not
                    // close the dialog either.
                    if (listener != null) {
                        // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve
                        // both buttons.
                        listener.onClick(dialog, which);
                    }
                }
            });
            return true;
        }
    }
}
