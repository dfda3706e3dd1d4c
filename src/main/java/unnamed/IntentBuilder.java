/*
 * Builds explicit intents for the app's own screens and its alarm receiver. Screen intents target
 * MainActivity, with a tab index in index_target_tab, or ScreenSaveActivity, and carry the
 * caller's entrance tag in click_entrance. Alarm intents put the alarm id into the data Uri. Every
 * intent is limited to the caller's package, and activity intents use FLAG_ACTIVITY_NEW_TASK so
 * they can be started from a non-activity context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elmevik.alarmclock.framework.core.AlarmReceiver;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ScreenSaveActivity;

public class IntentBuilder {
    public static Intent buildStopwatchIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index_target_tab", 5);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent buildDefaultTabIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index_target_tab", -1);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent buildTimerIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index_target_tab", 6);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent buildAlarmTabIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("click_entrance", entrance);
        // The tab depends on stored alarms: 2 when AlarmServiceManager reports entries, otherwise
        // 1.
        intent.putExtra("index_target_tab", AlarmServiceManager.getInstance(context).hasAlarmEntries() ? 2 : 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent buildCalendarIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index_target_tab", 4);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Uses the same extras and flags as buildScreenSaverIntent, but starts the activity at once
     * instead of returning the intent.
     */
    public static void startScreenSaver(Context context, String entrance) {
        Intent intent = new Intent(context, ScreenSaveActivity.class);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static Intent buildScreenSaverIntent(Context context, String entrance) {
        Intent intent = new Intent(context, ScreenSaveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("click_entrance", entrance);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Unlike buildAlarmIntent, the data Uri comes from AlarmDataStore.appendId, so it depends on
     * sourceUri as well as on the id.
     */
    public static Intent buildAlarmIntentWithUri(Context context, Class<?> targetClass, long alarmId, Uri sourceUri) {
        Uri alarmUri = AlarmDataStore.appendId(alarmId, sourceUri);
        return new Intent(context, targetClass).setData(alarmUri).setPackage(context.getPackageName());
    }

    /**
     * Builds a broadcast to AlarmReceiver whose action and category name the state change.
     * Intent.filterEquals compares category and data but not extras, so two such intents for the
     * same alarm count as different only if their categories differ; this matters when they back
     * PendingIntents.
     */
    public static Intent buildStateIntent(Context context, String category, long alarmId, Integer state) {
        Intent intent = buildAlarmIntent(context, AlarmReceiver.class, alarmId);
        intent.setAction("com.alarmclock.sleeptrack.free.change_state");
        // Lets the broadcast reach the app even while it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addCategory(category);
        intent.putExtra("intent.extra.alarm.global.id", AlarmRepository.getInstance().getGlobalId());
        if (state != null) {
            // The state extra is left out entirely when state is null, so receivers must handle
            // its absence.
            intent.putExtra("intent.extra.alarm.state", state.intValue());
        }
        return intent;
    }

    /**
     * The data Uri carries the alarm id, so the intents for different alarms are distinct under
     * Intent.filterEquals.
     */
    public static Intent buildAlarmIntent(Context context, Class<?> targetClass, long alarmId) {
        Uri alarmUri = AlarmUriBuilder.buildAlarmUri(alarmId);
        return new Intent(context, targetClass).setData(alarmUri).setPackage(context.getPackageName());
    }
}
