/*
 * Tests the popup dialogs. The dialog built by PopupDialogBuilder must pass itself to its button
 * listeners, so a listener can cast it to PopupDialog, read its check box and dismiss it. The test
 * also checks that a button with no listener set stays hidden. DialogHelper's calendar sync dialog
 * must appear only once at a time. After the activity that showed it is destroyed, a new call must
 * show a fresh dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.elmevik.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

    /** DialogHelper casts the listener's dialog to PopupDialog and reads the "ask again" box. */
    @Test
    public void buttonsHandTheDialogItselfAndTheBoxIsRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> calls = new ArrayList<Object>();
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        builder.setTitle("Title");
        builder.setMessage("Message");
        // Setting a check label is what the popup_check box relies on, and its checked state is
        // read back through isChecked().
        builder.setCheckLabel(R.string.ask_again);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add(dialog);
                calls.add(((PopupDialog) dialog).isChecked());
                dialog.dismiss();
            }
        });
        PopupDialog dialog = builder.create();
        dialog.show();
        // The builder's root view must be on screen once the dialog is shown.
        assertTrue(builder.rootView.isShown());

        ((CheckBox) dialog.findViewById(R.id.popup_check)).setChecked(true);
        // The click runs the listener, which records the dialog it received and the box state,
        // then dismisses.
        dialog.findViewById(R.id.popup_negative).performClick();

        assertSame(dialog, calls.get(0));
        assertEquals(true, calls.get(1));
        assertFalse(dialog.isShowing());
        // No positive button was set, so its view stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.popup_positive).getVisibility());
    }

    /** One sync dialog at a time, but one whose activity was destroyed undismissed (rotation) no longer blocks. */
    @Test
    public void syncDialogShowsAgainAfterItsActivityIsDestroyed() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogHelper.showCalendarSyncDialog(first.get());
        Dialog shown = ShadowDialog.getLatestDialog();
        // A second call for the same activity while the first dialog is showing must not create
        // another one, so the latest dialog is still the same object.
        DialogHelper.showCalendarSyncDialog(first.get());
        assertSame(shown, ShadowDialog.getLatestDialog());

        // The activity is destroyed while its dialog is still undismissed, as happens on rotation.
        first.destroy();
        DialogHelper.showCalendarSyncDialog(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
