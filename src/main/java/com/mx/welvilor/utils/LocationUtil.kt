/*
 * Gets the device location once, turns it into a UserLocation with a city name, and hands it to a
 * caller's callback as a (location, flag) pair. getLocationInfos checks permission and connects a
 * GoogleApiClient. Once connected, it first tries the platform LocationManager's last known fix,
 * then falls back to a settings check and a single fused-provider update. The Boolean passed to
 * the listener is true only on the permission-denied path. The companion keeps city-list
 * bookkeeping in shared preferences: the configured list's file name, its last check time, and a
 * paging token.
 */
package com.mx.welvilor.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.mx.welvilor.App
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.UserLocation
import java.util.Locale

class LocationUtil {
    /**
     * Client from the most recent getLocationInfos call; each new call disconnects and replaces
     * it, and disconnect() releases it.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Checks whether the high-accuracy request (with BLE) is satisfiable, then asks the fused
     * provider for updates but keeps only the first result. If the settings check fails, the
     * listener gets an empty UserLocation and false.
     */
    private fun toLocation(
        activity: Activity,
        listener: (UserLocation, Boolean) -> Unit
    ) {
        if (!activity.isActivityAlive()) {
            return
        }
        val locationRequest = LocationRequest()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        builder.setNeedBle(true)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(activity)
        val task = settingsClient.checkLocationSettings(locationSettingsRequest)
        task.addOnSuccessListener {
            if (!activity.isActivityAlive()) {
                return@addOnSuccessListener
            }
            // Declared as a nullable var so the callback can clear it after removing updates; a
            // later callback then finds null and skips a second removal.
            var client: FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(activity)
            client?.requestLocationUpdates(locationRequest,
                object : LocationCallback() {

                    override fun onLocationResult(result: LocationResult?) {
                        // Removing updates on the first result makes this a one-shot request, and
                        // it happens before the activity check so updates stop even if the
                        // activity is gone.
                        client?.removeLocationUpdates(this)
                        client = null
                        if (!activity.isActivityAlive()) {
                            return
                        }

                        handleLocation(activity, result, listener)
                    }

                    override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                        if (!activity.isActivityAlive()) {
                            return
                        }
                        // Returns early only for a non-null, available status; a null status
                        // counts as unavailable and ends the request with a failure report.
                        locationAvailability?.run {
                            if (isLocationAvailable) {
                                return
                            }
                        }
                        client?.removeLocationUpdates(this)
                        client = null
                        Logger.debug(TAG, "location unAvailable")
                        listener(UserLocation(), false)
                    }
                },
                Looper.myLooper())

        }
        // No resolution dialog is started for an unsatisfied-settings failure, so the caller only
        // receives an empty location with false.
        task.addOnFailureListener {
            Logger.debug(TAG, "location unAvailable ${it.message}")
            listener(UserLocation(), false)
        }

    }

    /**
     * Returns true once a cached fix is found and passed to assembleUserLocation. Returns false if
     * the activity is dead, no provider is enabled, or no provider has a last known location;
     * onConnected then falls back to toLocation. Providers are tried in the order getProviders
     * returns them, and the first non-null fix wins.
     */
    private fun systemLocation(activity: Activity, listener: (UserLocation, Boolean) -> Unit): Boolean {
        if (!activity.isActivityAlive()) {
            return false
        }
        Logger.debug(TAG, "by systemLocation")
        val locationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.let {
            val providers = it.getProviders(true)
            if (providers.isEmpty()) {
                return false
            }
            providers.forEach {
                if (it.isNullOrEmpty().not() && locationManager.isProviderEnabled(it)) {
                    val location = locationManager.getLastKnownLocation(it)
                    if (location != null) {
                        Logger.debug(
                            TAG,
                            "systemLocation = ${location.latitude} , ${location.longitude}"
                        )

                        assembleUserLocation(location, activity, listener)
                        // Because forEach is inline, this return leaves systemLocation itself and
                        // stops the provider loop.
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Requests both location permissions through the fragment under request code
     * PERMISSION_LOCATION_SETTING. On grant it starts getLocationInfos only if the fragment is
     * still attached to an activity.
     */
    fun locationPermission(fragment: Fragment, listener: (UserLocation, Boolean) -> Unit) {
        PermissionUtils.checkAndRequestFragmentPermissions(
            fragment,
            PERMISSIONS_LOCATION,
            false,
            PERMISSION_LOCATION_SETTING,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    fragment.activity?.let { getLocationInfos(it, listener) }
                }
            })
    }

    /**
     * Must be forwarded from the host's permission callback; any other request code is ignored. On
     * denial the listener is called with true before the dialog is shown, and cancel runs only if
     * the user cancels that dialog.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        activity: Activity, fromStack: FromStack,
        listener: (UserLocation, Boolean) -> Unit, cancel: () -> Unit
    ) {
        if (requestCode == PERMISSION_LOCATION_SETTING) {
            PermissionUtils.handlePermissionResult(
                permissions,
                grantResults,
                object : PermissionUtils.PermissionCallbackAdapter() {
                    override fun onGranted() {
                        getLocationInfos(activity, listener)
                    }

                    override fun onDenied(deniedPermissions: Array<String>) {
                        listener(UserLocation(), true)
                        PermissionUtils.showLocationPermissionDialog(
                            activity,
                            fromStack,
                            object : PermissionUtils.SettingsCallback() {
                                override fun onCancel() {
                                    cancel()
                                }

                                override fun onSettingsOpened() {}
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Either fine or coarse permission is enough. With neither, or with a dead activity, it
     * returns without ever calling the listener.
     */
    fun getLocationInfos(activity: Activity, listener: (UserLocation, Boolean) -> Unit) {
        if (!PermissionUtils.hasPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            )
            && !PermissionUtils.hasPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            return
        }
        if (!activity.isActivityAlive()) {
            return
        }
        // Disconnecting the previous client first keeps repeated calls from leaving older clients
        // connected and firing callbacks.
        mGoogleApiClient?.disconnect()
        mGoogleApiClient =
            GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    // The cached system fix is tried first; the fused request runs only when
                    // systemLocation returns false.
                    override fun onConnected(bundle: Bundle?) {
                        if (!systemLocation(activity, listener)) {
                            toLocation(activity, listener)
                        }
                    }

                    override fun onConnectionSuspended(cause: Int) {
                        Logger.debug(TAG, "onConnectionSuspended")
                        listener(UserLocation(), false)
                    }

                })
                .addOnConnectionFailedListener {
                    Logger.debug(TAG, "ConnectionFailed ${it.errorMessage}")
                    listener(UserLocation(), false)
                }
                .build()

        mGoogleApiClient?.connect()
    }

    fun disconnect() {
        mGoogleApiClient?.disconnect()
    }

    private fun handleLocation(
        activity: Activity,
        result: LocationResult?,
        listener: (UserLocation, Boolean) -> Unit
    ) {
        if (!activity.isActivityAlive()) {
            return
        }
        assembleUserLocation(result?.lastLocation, activity, listener)
    }

    /**
     * A null location is reported at once as an empty UserLocation with false, on the calling
     * thread. Otherwise the coordinates are copied and reverse-geocoded in English, and the result
     * is posted to the main thread only if the activity is still alive.
     */
    private fun assembleUserLocation(
        location: Location?,
        activity: Activity,
        listener: (UserLocation, Boolean) -> Unit
    ) {
        val userLocation = UserLocation()
        if (location == null) {
            listener(userLocation, false)
            Logger.debug(TAG, "location unknown , but nothing info, location = $userLocation")
            return
        }

        userLocation.setLatitude(location.latitude)
        userLocation.setLongitude(location.longitude)

        try {
            val gCoder = Geocoder(activity, Locale.ENGLISH)
            // getFromLocation is a blocking lookup that runs on whatever thread delivered the
            // location.
            val address = gCoder.getFromLocation(location.latitude, location.longitude, 1)
            // An empty address list throws here, so the catch block runs and calls setDefault
            // instead of keeping a city.
            userLocation.address = obtainCity(address[0])
            userLocation.defaultCity = 0
            Logger.debug(TAG, "location success , location = $userLocation")
        } catch (e: Exception) {
            userLocation.setDefault()
            Logger.debug(TAG, "location failed , but nothing info, location = $userLocation")
        }

        if (!activity.isActivityAlive()) {
            return
        }

        BaseApp.runOnMain { listener(userLocation, false) }
    }

    /**
     * Prefers the sub-admin area, then the admin area, then the locality. For example, an address
     * with only a locality set returns that locality, and one with all three null returns the
     * literal "current position".
     */
    private fun obtainCity(address: Address?): String {
        Logger.debug(
            TAG,
            "location info , sub-admin: ${address?.subAdminArea} , admin: ${address?.adminArea}, locality: ${address?.locality}, "
        )
        return address?.subAdminArea ?: address?.adminArea ?: address?.locality ?: "current position"
    }

    companion object {
        private const val TAG = "LocationUtil"
        /**
         * Shared by locationPermission's request and the code check in onRequestPermissionsResult,
         * so the two must match.
         */
        private const val PERMISSION_LOCATION_SETTING = 1
        private const val KEY_CITY_LIST_LAST_TIME = "key_city_list_last_time"
        private const val KEY_CITY_LIST_JSON_FILE_NAME = "key_city_list_json_file_name"
        private const val KEY_NEARBY_NEXT = "key_nearby_next"
        private val PERMISSIONS_LOCATION = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        /**
         * True when checkPermissions returns an empty array for both location permissions.
         */
        fun hasLocationPermission(context: Context): Boolean {
            val deniedPermissions: Array<String> =
                PermissionUtils.checkPermissions(
                    context, PERMISSIONS_LOCATION
                )
            return deniedPermissions.isEmpty()
        }

        /**
         * Stores a check time under KEY_CITY_LIST_LAST_TIME, the same key isCityListExpired reads.
         */
        fun clearCityListTime() {
            RelativeTimeUtils.saveCheckTime(App.getApp(), KEY_CITY_LIST_LAST_TIME)
        }

        /** 记录城市列表配置地址的文件名 **/
        fun saveCityListJson() {
            // When the configured list is null or empty, nothing is written and any previously
            // stored name stays.
            if (AppConfig.getNearbyCityList().isNullOrEmpty()) {
                return
            }
            SharedPrefUtils.putString(
                App.getApp(), KEY_CITY_LIST_JSON_FILE_NAME,
                lastPathSegment(AppConfig.getNearbyCityList())
            )
        }

        /**
         * Returns the text after the last slash, so "a/list.json" gives "list.json". A path with
         * no slash, or shorter than two characters, gives "", and so does a trailing slash such as
         * "a/".
         */
        private fun lastPathSegment(path: String): String {
            return if (path.contains("/") && path.length >= 2) {
                path.substring(path.lastIndexOf("/") + 1, path.length)
            } else {
                ""
            }
        }


        /**
         * Logs the settings states parsed from the intent for every code, but shows a toast only
         * for request code 2 with an OK or canceled result.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            Logger.debug(TAG, "states = ${LocationSettingsStates.fromIntent(data)}")
            when (requestCode) {
                2 -> when (resultCode) {
                    Activity.RESULT_OK -> ToastUtils.showToast("All required changes were successfully made")
                    Activity.RESULT_CANCELED -> ToastUtils.showToast("The user was asked to change settings, but chose not to")
                    else -> {
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Calling it with no argument stores an empty token, which getNearbyNext returns the same
         * way as a missing one.
         */
        fun saveNearbyNext(next: String = "") {
            SharedPrefUtils.putString(App.getApp(), KEY_NEARBY_NEXT, next)
        }

        fun getNearbyNext(): String {
            return SharedPrefUtils.getString(App.getApp(), KEY_NEARBY_NEXT) ?: ""
        }

        /**
         * Measured from the time saved by clearCityListTime against the configured nearby-city
         * interval.
         */
        fun isCityListExpired(): Boolean {
            return RelativeTimeUtils.isIntervalExpired(
                App.getApp(), KEY_CITY_LIST_LAST_TIME,
                duration = AppConfig.getNearbyCityInterval()
            )
        }

        /**
         * True when no file name is stored yet. Otherwise it is true only if networkFile does not
         * contain the stored name. For example, a stored "list_a.json" with networkFile
         * ".../list_a.json" returns false.
         */
        fun isCityListChanged(networkFile: String): Boolean {
            val oldFileName = SharedPrefUtils.getString(App.getApp(), KEY_CITY_LIST_JSON_FILE_NAME)
            return if (oldFileName.isNullOrEmpty()) {
                true
            } else {
                !networkFile.contains(oldFileName)
            }
        }

    }
}
