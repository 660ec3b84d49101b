/*
 * Base bottom sheet dialog that applies a style taken from the activity theme when created, sends
 * show calls through FragmentUtils and builds a from-stack for subclasses.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.util.TypedValue
import androidx.fragment.app.FragmentManager
import com.next.innovation.takatak.lite.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.utils.FragmentUtils

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    open fun getFrom(): From? {
        return null
    }

    /**
     * Starts from the stack stored in the arguments, or an empty one if there is none, and pushes
     * this sheet's From only when a subclass supplies one; the base getFrom returns null, so
     * nothing is pushed by default.
     */
    open fun createFromStack(): FromStack {
        var fromStack = FromStack.fromBundle(arguments)
        if (fromStack == null) {
            fromStack = FromStack.empty()
        }
        val from = getFrom()
        if (from != null) {
            fromStack = fromStack!!.newAndPush(from)
        }
        return fromStack!!
    }

    override fun show(manager: FragmentManager, tag: String?) {
        FragmentUtils.showFragment(manager, this, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style resource comes from the theme's takBottomSheetStyle attribute, which is why an
        // attached activity is required here.
        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(
            R.attr.takBottomSheetStyle,
            typedValue,
            true
        )
        setStyle(STYLE_NORMAL, typedValue.resourceId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
