/*
 * Handles a contacts permission result: on grant it logs the event and runs the caller's block; on
 * denial it shows a settings dialog with the contacts texts, but only while
 * ScreenUtils2.isActivityAlive(activity) holds.
 */
package com.mx.welvilor.utils

import android.app.Activity
import com.next.innovation.takatak.lite.R

class PermissionResultCallback(val grantBlock: () -> Unit, val activity: Activity?) :
    PermissionUtils.PermissionCallbackAdapter() {
    override fun onGranted() {
        WelvilorAnalyticsLogger.logContactPermissionAllowed()
        grantBlock()
    }

    override fun onDenied(permissions: Array<out String>?) {
        if (!ScreenUtils2.isActivityAlive(activity))
            return
        PermissionUtils.showStorageSettingsDialog(activity, activity?.getString(R.string.no_contacts_permission),
            activity?.getString(R.string.turn_on_contacts_permissions), null)
    }
}
