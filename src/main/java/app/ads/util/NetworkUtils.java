/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package app.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo net = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return net != null && net.isConnectedOrConnecting();
    }

}
