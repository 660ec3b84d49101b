// Stand-in for play-services-location's LocationSettingsStates (see LocationServices).
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }

    /** Only the settings dialog's result carries states, and that dialog is never shown here. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
