package com.mx.welvilor.layoutwatch

import android.app.Activity
import android.view.View

/**
 * Where an activity's layout is watched for the keyboard: the content view, whose global layout
 * changes when the keyboard resizes the window. Null before setContentView's window exists.
 */
object KeyboardHelper {
    fun getRootView(activity: Activity): View? {
        return activity.findViewById(android.R.id.content)
    }
}
