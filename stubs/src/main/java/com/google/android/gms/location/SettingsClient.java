// Stand-in for play-services-location's SettingsClient (see LocationServices): the check passes when
// the platform has a location provider enabled, and fails as a change it can't make otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    /** LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE */
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsStates states = new LocationSettingsStates(
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return states.isLocationUsable() ? Tasks.forResult(new LocationSettingsResponse(states))
                : Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE, "location is off")));
    }
}
