package androidx.navigation.x

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class b_2 {
    private var b: Boolean = false
    private val a: LiveData<com.google.android.play.core.splitinstall.SplitInstallSessionState> = MutableLiveData()

    /**
     * Returns the same LiveData instance on every call.
     */
    fun a(): LiveData<com.google.android.play.core.splitinstall.SplitInstallSessionState> = a

    fun b(): Boolean = b
}
