/*
 * Builds a SENDTO intent for a mailto address taken from a string resource, adds a subject and a
 * body, and starts the mail app. The body opens with two line breaks, followed by the app version,
 * the Android release and the device maker and model. versionName supplies the version and returns
 * an empty string when the lookup fails.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.elmevik.alarmclock.R;

/**
 * Opens a feedback mail in the device's mail app, with the app version and device in the body.
 */
public class FeedbackLauncher {

    public static void launch(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + versionName(context) + " / Android "
                + Build.VERSION.RELEASE + " / " + Build.MANUFACTURER + " " + Build.MODEL);
        // NEW_TASK lets a context that is not an activity, such as the application, start the mail
        // app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
