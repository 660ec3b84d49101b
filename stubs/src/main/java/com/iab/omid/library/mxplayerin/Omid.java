// Stand-in for the partner build of the IAB OM SDK (Omid), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
