/*
 * Runs once, after a description text view has been laid out. It sets the top margin to the dp16
 * dimension, then uses the line count to decide whether the fragment shows the tv_see_more toggle.
 * With more than three lines, the toggle appears and showDescription(true) is called first. Each
 * tap then calls showDescription with false while isDescriptionCollapsed is set, and with true
 * otherwise. With three lines or fewer, the toggle is hidden.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.activity.PublisherParentFragment.PublisherInfoCallback
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.module.PublisherBean
import com.next.innovation.takatak.lite.R

class TextLayoutListener(
    private val textView: AppCompatTextView,
    private val callback: PublisherInfoCallback,
    bean: PublisherBean
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // The listener is removed first, because the margin change below causes another layout
        // pass that would run it again.
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val params = (textView.layoutParams as LinearLayout.LayoutParams)
        params.topMargin =
            callback.fragment.resources.getDimensionPixelOffset(R.dimen.dp16)
        textView.layoutParams = params
        // Descriptions longer than three lines get a "see more" toggle
        if (textView.lineCount > 3) {
            callback.fragment.findView<AppCompatTextView>(ResourceIds.tv_see_more).run {
                visibility = View.VISIBLE
            }
            callback.fragment.showDescription(true, textView)
            callback.fragment.findView<AppCompatTextView>(ResourceIds.tv_see_more).run {
                // The click handler reads the fragment's flag on each tap, so it toggles on
                // whatever state showDescription left.
                setOnClickListener {
                    if (callback.fragment.isDescriptionCollapsed) {
                        callback.fragment.showDescription(false, textView)
                    } else {
                        callback.fragment.showDescription(true, textView)
                    }
                }
            }
        } else {
            callback.fragment.findView<AppCompatTextView>(ResourceIds.tv_see_more).run {
                visibility = View.GONE
            }
        }
    }
}
