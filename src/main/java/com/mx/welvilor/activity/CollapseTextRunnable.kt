/*
 * When run, hides a text view by setting both its height and its top margin to zero.
 */
package com.mx.welvilor.activity

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

class CollapseTextRunnable(private val textView: AppCompatTextView) : Runnable {
    override fun run() {
        // The cast throws unless the view's parent is a LinearLayout.
        val params = (textView.layoutParams as LinearLayout.LayoutParams)
        params.topMargin = 0
        textView.height = 0
        textView.layoutParams = params
    }
}
