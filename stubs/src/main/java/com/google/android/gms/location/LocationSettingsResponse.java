// Stand-in for play-services-location's LocationSettingsResponse (see LocationServices).
package com.google.android.gms.location;

/**
 * Only wraps the states it is given.
 */
public class LocationSettingsResponse {
    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
