/*
 * Builds and shows the app's PopupDialogs. The calendar-sync prompt is limited to one at a time
 * through a static weak reference to the showing activity, and its buttons update
 * AlarmServiceManager flags and log EventTracker events. The delete confirmation picks its message
 * from the alarm's trigger and deletes through AlarmRepository. The unsaved-changes dialog is only
 * built and returned, and the caller shows it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.lang.ref.WeakReference;

public class DialogHelper {
  private static boolean calendarFlag;
  // The activity whose sync dialog is showing; one that is gone no longer holds the slot.
  private static WeakReference<Activity> dialogShowing = new WeakReference<>(null);



  /**
   * Returns without showing anything when the activity is null or finishing, or when another sync
   * dialog's activity is still alive.
   */
  public static void showCalendarSyncDialog(final Activity activity) {

    if (activity == null || activity.isFinishing()) {
      return;
    }
    // Only one sync dialog at a time. The slot is taken once the dialog shows and freed by the
    // dismiss listener set below, or when its activity is destroyed without a dismiss.
    Activity showing = dialogShowing.get();
    if (showing != null && !showing.isDestroyed()) {
      return;
    }
    PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
    builder.setMessage(
            activity.getResources().getString(R.string.sync_calendar_message));
    builder.setPositiveButton(
            activity.getResources().getString(R.string.common_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // For any other activity type, OK only dismisses the dialog and leaves the syncing
                // and asked flags untouched.
                if (activity instanceof MainActivity) {
                  // Syncing is switched on before the permission check, so it is already on when
                  // the user is asked for the permission.
                  AlarmServiceManager.getInstance(MainApp.getInstance()).setCalendarSyncing(true);
                  ((MainActivity)activity).selectTab(0);
                  // Without calendar permission the permission is asked for instead, and no refresh
                  // is posted and no confirm event is logged.
                  if (!PermissionHelper.hasCalendarPermission(activity)) {
                    ((MainActivity)activity).requestCalendarPermission();
                  } else {
                    DelayedTaskRunner.post(new Runnable() {
                              @Override
                              public void run() {
                                AlarmRepository.getInstance().refreshAlarms(MainApp.getInstance());
                              }
                            });
                    EventTracker.logCalendarPopupSure();
                  }
                  // Runs on every OK tap from a MainActivity, whether the permission was already
                  // held or has just been requested.
                  AlarmServiceManager.getInstance(MainApp.getInstance()).setCalendarAsked(false);
                }
                dialog.dismiss();
              }
            });
    builder.setNegativeButton(
            activity.getResources().getString(R.string.common_cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog handed back is the PopupDialog built here, so the cast holds. The
                // asked flag is cleared only when the user ticked the box, but the cancel event is
                // logged either way.
                if (((PopupDialog)dialog).isChecked()) {
                  AlarmServiceManager.getInstance(MainApp.getInstance()).setCalendarAsked(false);
                }
                EventTracker.logCalendarPopupCancel();
              }
            });
    builder.setTitle(activity.getResources().getString(R.string.sync_calendar_title));
    // With a pending calendar reminder, the reminder is scheduled. Otherwise the box is labelled
    // with R.string.ask_again.
    if (AlarmServiceManager.getInstance(MainApp.getInstance()).hasCalendarReminder()) {
      AlarmServiceManager.getInstance(MainApp.getInstance()).scheduleCalendarReminder();
    } else {
      builder.setCheckLabel(R.string.ask_again);
    }
    PopupDialog dialog = builder.create();
    // Touching outside cannot close it. However it does close, the dismiss listener clears the
    // slot.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialogInterface) {
                dialogShowing.clear();
              }
            });
    dialog.show();
    // The slot is taken only after show() succeeds, so a failure to show leaves it free.
    dialogShowing = new WeakReference<>(activity);
    EventTracker.logCalendarPopupShown();
  }



  public static void showDeleteConfirm(final Context context, final Alarm alarm,
                                       final EditFragment fragment) {
    PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);
    AlarmEvent event = alarm.getEvent();
    if (event != null) {
      String.valueOf(event.alarm.getEventTime());
    }

    AlarmTrigger trigger = alarm.getTrigger();
    if (trigger == null) {
      builder.setMessage(
              context.getResources().getString(
                      R.string.dialog_delete_tips));
    } else {
      // Trigger type 1 gets the multi message and any other type gets the normal one; an alarm
      // with no trigger gets the generic tips.
      if (trigger.info.type == 1) {
        builder.setMessage(
                context.getResources().getString(
                        R.string.dilaog_delete_tips_multi));
      } else {
        builder.setMessage(
                context.getResources().getString(
                        R.string.dialog_delete_normal));
      }
    }
    builder.setTitle(context.getString(R.string.title_tips));
    builder.setPositiveButton(context.getString(R.string.common_sure), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        EventTracker.logClockDelete();
        if (alarm != null) {
          AlarmRepository.getInstance().deleteAlarm(alarm, context);
        }
        dialog.dismiss();
        // The fragment is optional; when given, it is told to finish editing only after the delete
        // and the dismiss.
        if (fragment != null) {
          fragment.finishEditing(false);
        }
      }
    });
    builder.setNegativeButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }



  /**
   * Yes runs the save listener and No runs the abandon listener. The returned dialog is not yet
   * shown, so the caller must call show().
   */
  public static PopupDialog createUnsavedDialog(Context context,
                                                DialogInterface.OnClickListener onSaveButtonClickListener,
                                                DialogInterface.OnClickListener onAbandonButtonClickListener,
                                                DialogInterface.OnDismissListener onDismissListener) {

    PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);
    builder.setMessage(context.getString(R.string.dialog_exist_with_not_save));
    builder.setTitle(context.getString(R.string.common_tip));
    builder.setPositiveButton(context.getString(R.string.common_yes),
            onSaveButtonClickListener);
    builder.setNegativeButton(context.getString(R.string.common_no),
            onAbandonButtonClickListener);
    PopupDialog dialog = builder.create();
    dialog.setOnDismissListener(onDismissListener);
    return dialog;
  }


}
