package com.mx.welvilor.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's wireless settings, where the user can turn on a network.
 */
public final class NetworkSettings {

    public static void openNetworkSettings(Context context) {
        // Callers pass the page's context, which is null once a fragment has left its activity.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The activity gets onActivityResult with requestCode when the user comes back.
     */
    public static void open(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
    }
}
