package com.mx.welvilor.utils;

import android.content.Context;

import com.mx.welvilor.network.NetworkStateWatcher;

/**
 * The three names the screens use for one check: an active network, connected or connecting.
 */
public class ConnectivityUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkStateWatcher.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkStateWatcher.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkStateWatcher.isNetworkAvailable(context);
    }
}
