package com.mx.welvilor.utils

import android.app.Activity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mx.welvilor.dialog.RecommendPopsDialogFragment
import com.mx.welvilor.fromstack.FromStack

/**
 * Offers the recommend pop each time the page resumes (DialogHelper decides whether it is due) and
 * takes a pop it showed away when the page is destroyed.
 */
class DialogLifecycleObserver(
    private val activity: Activity?,
    private val fragmentManager: FragmentManager,
    private val fromStack: FromStack,
    private val source: String?
) : LifecycleEventObserver {

    private var recommendPopsDialog: RecommendPopsDialogFragment? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> DialogHelper.showRecommendPops(activity, fragmentManager, fromStack, this.source) {
                if (it != null) {
                    recommendPopsDialog = it
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                recommendPopsDialog?.dismissDialog()
                recommendPopsDialog = null
            }
            else -> {}
        }
    }
}
