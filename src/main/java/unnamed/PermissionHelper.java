/*
 * Checks and requests the calendar read and write permissions through the support library.
 * hasCalendarPermission needs both to be granted. A request always asks for both together with
 * request code 0, which the result handler has to match.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions of the calendar. Requests use request code 0.
 */
public class PermissionHelper {
    /**
     * In the permission result, index 0 is read and index 1 is write, following this order.
     */
    public static final String[] permissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static boolean hasReadPermission(Context context) {
        return granted(context, Manifest.permission.READ_CALENDAR);
    }

    public static boolean hasWritePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean hasCalendarPermission(Context context) {
        // False if either permission is missing; for example, read granted but write denied gives
        // false.
        return hasReadPermission(context) && hasWritePermission(context);
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public static void requestCalendarPermission(Activity activity) {
        requestPermissions(activity);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
