/*
 * Holds an activity and a global layout listener only weakly, so that unregister can later remove
 * the listener from the activity's root view without this object keeping either one alive.
 */
package com.mx.welvilor.layoutwatch

import android.app.Activity
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

class ActivityLayoutListener(
        activity: Activity,
        globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
) : Unregistrable {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val listenerRef: WeakReference<ViewTreeObserver.OnGlobalLayoutListener> = WeakReference(globalLayoutListener)

    override fun unregister() {
        activityRef.get()?.let { activity ->
            listenerRef.get()?.let { listener ->
                KeyboardHelper.getRootView(activity)?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
            }
        }
        // After both are cleared, any later unregister call does nothing. If either had already
        // been collected, the removal was skipped.
        activityRef.clear()
        listenerRef.clear()
    }
}
