// Stand-in for CleverTap's Logger (com.clevertap.android.sdk.Logger), which no registry here serves:
// verbose messages go to the device log under CleverTap's tag.
package com.clevertap.android.sdk;

import android.util.Log;

public final class Logger {

    private static final String TAG = "CleverTap";

    private Logger() {
    }

    public static void v(String message, Throwable t) {
        Log.v(TAG, message, t);
    }
}
