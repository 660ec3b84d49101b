/*
 * Bottom-sheet dialog fragment that shows a hashtag and its description, both passed as arguments
 * through newInstance. onCreateDialog makes the sheet open fully expanded and close straight to
 * hidden. onCreateView inflates the layout with a light dim. onViewCreated binds the two texts and
 * the close button, and dismisses when either argument is null or empty.
 */
package com.mx.welvilor.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ScreenUtils3
import com.next.innovation.takatak.lite.R

class HashTagDescDialogFragment : BaseBottomSheetFragment() {

    private var hashTag: String? = ""
    private var content: String? = ""

    private fun dismissDialog() {
        // requireFragmentManager throws IllegalStateException when the fragment is not attached to
        // a manager.
        FragmentUtils.removeFragmentSafely(requireFragmentManager(), this)
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.apply {
            setDimAmount(0.3f)
        }
        return inflater.inflate(R.layout.fragment_hashtag_desc, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val showListener = DialogInterface.OnShowListener {
            val d = it as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // The !! throws if the dialog has no design_bottom_sheet view.
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheetInternal!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Peek height spans the screen below the status bar; for example, a 2000 px screen
            // with an 80 px bar gives 1920 px.
            behavior.peekHeight =
                ScreenUtils3.getScreenHeight(requireContext()) - ScreenUtils3.getStatusBarHeight(requireContext())
            behavior.isHideable = true
            // With skipCollapsed and isHideable set, dragging down hides the sheet instead of
            // stopping at the peek height.
            behavior.skipCollapsed = true
        }
        dialog.setOnShowListener(showListener)
        return dialog as BottomSheetDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hashTag = arguments?.getString("hashTag")
        content = arguments?.getString("content")
        // Nothing to show without both the tag and its description
        if (hashTag.isNullOrEmpty() || content.isNullOrEmpty()) {
            // The texts below are still bound after this call.
            dismissDialog()
        }

        view.findViewById<AppCompatTextView>(R.id.hashtag_tv).text = hashTag
        view.findViewById<AppCompatTextView>(R.id.tv_desc).text = content
        view.findViewById<AppCompatImageView>(R.id.close_iv)
            .setOnClickListener { dismissDialog() }
    }

    companion object {
        private val TAG: String = HashTagDescDialogFragment::class.java.simpleName

        fun newInstance(hashTag: String?, content: String?): HashTagDescDialogFragment {
            val args = Bundle().apply {
                // These keys must match the ones read in onViewCreated.
                putString("hashTag", hashTag)
                putString("content", content)
            }
            return HashTagDescDialogFragment().apply {
                arguments = args
            }
        }
    }
}
