package com.snail.utilsdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class RunTimePermissionUtils {

    /**
     * Opens this app's page in the system settings, where a permission the system no longer asks
     * for can be granted.
     */
    public static void showSettingsGuide(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
