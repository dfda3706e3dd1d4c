/*
 * Answers two connectivity questions, both false when the context is null or ACCESS_NETWORK_STATE
 * is not granted. One asks whether any active network is available, and the other whether the
 * active network is connected over Wi-Fi.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    if (context == null || !PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
      return false;
    }
    if (context != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; otherwise reports isAvailable, which is a looser
        // test than the connection check used for Wi-Fi.
        return null != activeNetworkInfo && activeNetworkInfo.isAvailable();
      }
    }
    return false;
  }

  public static boolean isWifiConnected(Context context) {
    if (context == null || !PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
      return false;
    }

    ConnectivityManager conn;
    NetworkInfo activeNetworkInfo = null;

    conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conn != null) {
      activeNetworkInfo = conn.getActiveNetworkInfo();
    }
    // All three must hold, so an active network that is still connecting, or that is a mobile
    // network, gives false.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
