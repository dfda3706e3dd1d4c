package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elmevik.alarmclock.module.activity.TempActivity;

/**
 * Starts a service. When the system refuses a background start, TempActivity starts it from the
 * foreground.
 */
public class ServiceStarter {

    public static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            ComponentName component = intent.getComponent();
            Intent activity = new Intent(context, TempActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.putExtra("SERVICE_COMPONENT_NAME", component);
            context.startActivity(activity);
        }
    }
}
