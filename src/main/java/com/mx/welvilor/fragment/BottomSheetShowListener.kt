/*
 * Dialog show listener that opens a BottomSheetDialog fully expanded and lets it be dismissed by
 * dragging.
 */
package com.mx.welvilor.fragment

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.next.innovation.takatak.lite.R

internal object BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // expand bottom sheet to full screen height
        val bottomSheet = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // The cast above requires a BottomSheetDialog, and the !! throws if the dialog has no
        // design_bottom_sheet view.
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With collapsing skipped, dragging down hides the sheet instead of stopping at the peek
        // height.
        behavior.skipCollapsed = true
        behavior.isHideable = true
    }
}
