/*
 * Creates notification channels on Android 8.0 and later and returns each channel's fixed id, so
 * callers can give that id to a notification builder on any version. Each public method pairs an
 * id with a string resource, used as both name and description, and an importance. Below Oreo
 * nothing is created and only the id is returned. A channel is created only when none with that id
 * exists, so repeated calls do no work after the first and later changes to name or importance are
 * not applied here.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;

import com.elmevik.alarmclock.R;

public class NotificationChannels {

  public static String createFiringChannel(Context context){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      // IMPORTANCE_MAX makes alarm notifications as intrusive as the system allows.
      createChannel(context, "Firing", R.string.channel_name_firing,
          R.string.channel_name_firing, NotificationManager.IMPORTANCE_MAX);
    }
    return "Firing";
  }

  public static String createSnoozedChannel(Context context){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      createChannel(context, "Snoozed", R.string.channel_name_snoozed,
          R.string.channel_name_snoozed, NotificationManager.IMPORTANCE_MAX);
    }
    return "Snoozed";
  }

  public static String createMissedChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The four-argument overload gives IMPORTANCE_DEFAULT.
      createChannel(context, "Missed", R.string.channel_name_missed_alarm,
          R.string.channel_name_missed_alarm);
    }
    return "Missed";
  }

  public static String createStopwatchChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // IMPORTANCE_LOW shows the notification without sound.
      createChannel(context, "Stopwatch", R.string.channel_name_stop_watch,
          R.string.channel_name_stop_watch, NotificationManager.IMPORTANCE_LOW);
    }
    return "Stopwatch";
  }

  public static String createTimersChannel(Context context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(context, "Timers", R.string.channel_name_timers,
          R.string.channel_name_timers);
    }
    return "Timers";
  }

  public static String createFlashChannel(Context context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(context, "Flash", R.string.channel_name_flash,
          R.string.channel_name_flash, NotificationManager.IMPORTANCE_MAX);
    }
    return "Flash";
  }

  public static String createBedSideChannel(Context context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(context, "BedSide", R.string.channel_name_bedside,
          R.string.channel_name_bedside);
    }
    return "BedSide";
  }

  /** The ongoing next-alarm notification of MainService. */
  public static String createMainChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(context, "Main", R.string.channel_name_main,
          R.string.channel_name_main, NotificationManager.IMPORTANCE_LOW);
    }
    return "Main";
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static void createChannel(Context context, String id, @StringRes int name,
      @StringRes int desc, int importance) {
    // getSystemService(Class) needs API 23, which the O checks in every caller already cover.
    final NotificationManager nm = context.getSystemService(NotificationManager.class);
    if (nm != null) {
      final NotificationChannel nc = nm.getNotificationChannel(id);
      // An existing channel with this id is left as it is.
      if (nc == null) {
        final String nameStr = context.getString(name);
        final String descStr = context.getString(desc);
        final NotificationChannel channel = new NotificationChannel(id, nameStr, importance);
        channel.setDescription(descStr);
        nm.createNotificationChannel(channel);
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static void createChannel(Context context, String id, @StringRes int name,
      @StringRes int desc) {
    createChannel(context, id, name, desc, NotificationManager.IMPORTANCE_DEFAULT);
  }
}
