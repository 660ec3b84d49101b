/*
 * Holds a boolean flag and one LiveData stream of Play Core split-install session states for
 * observers to read.
 */
package androidx.navigation.x

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class DynamicInstallMonitor {
    private var installRequired: Boolean = false
    /**
     * Declared as LiveData, so getStatus gives callers only the observing side of the
     * MutableLiveData behind it.
     */
    private val status: LiveData<com.google.android.play.core.splitinstall.SplitInstallSessionState> = MutableLiveData()

    /**
     * Returns the same LiveData instance on every call.
     */
    fun getStatus(): LiveData<com.google.android.play.core.splitinstall.SplitInstallSessionState> = status

    fun isInstallRequired(): Boolean = installRequired
}
