/*
 * Listens for network changes and, once a change leaves the device connected, reloads the
 * fragment's feed from the start; the old and new state pairs are not read.
 */
package com.mx.welvilor.fragment

import android.content.Context
import android.util.Pair
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.utils.ConnectivityUtils

internal class LocationPermissionCallback(
        private val context: Context,
        private val fragment: NearByFragment
) : NetworkStateWatcher.Callback {

    override fun onNetworkChanged(
        oldNetState: Pair<Int, Boolean>,
        newNetState: Pair<Int, Boolean>
    ) {
        if (ConnectivityUtils.isConnected(context)) {
            fragment.loadData(false)
        }
    }

}
