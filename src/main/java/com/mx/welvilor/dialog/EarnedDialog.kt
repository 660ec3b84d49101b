/*
 * Shows an earnings message with up to two buttons, built through newInstance. The texts and
 * button visibility go into the fragment arguments, so they survive the fragment being recreated.
 * The click listeners are plain fields set by the setters, so after recreation they are null and
 * both buttons only close the dialog. showDialog adds the dialog only when a FragmentManager is
 * given and the fragment is not already added.
 */
package com.mx.welvilor.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.next.innovation.takatak.lite.R

/**
 * Tells the user what they earned, with up to two follow-up buttons. A button with no listener
 * only closes the dialog.
 */
class EarnedDialog : DialogFragment() {

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_BTN1 = "btn1"
        private const val KEY_BTN2 = "btn2"
        private const val KEY_SHOW_BTN1 = "show_btn1"
        private const val KEY_SHOW_BTN2 = "show_btn2"

        /**
         * Every text may be null, which leaves that view empty; showBtn1 and showBtn2 alone decide
         * whether each button appears.
         */
        fun newInstance(title: String?, content: String?, btn1Text: String?, btn2Text: String?,
                        showBtn1: Boolean, showBtn2: Boolean): EarnedDialog {
            return EarnedDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_CONTENT, content)
                    putString(KEY_BTN1, btn1Text)
                    putString(KEY_BTN2, btn2Text)
                    putBoolean(KEY_SHOW_BTN1, showBtn1)
                    putBoolean(KEY_SHOW_BTN2, showBtn2)
                }
            }
        }
    }

    /**
     * Held only in memory, not in the arguments; see the overview for what happens after
     * recreation.
     */
    private var btn1ClickListener: View.OnClickListener? = null
    private var btn2ClickListener: View.OnClickListener? = null

    fun setBtn1ClickListener(listener: View.OnClickListener?) {
        btn1ClickListener = listener
    }

    fun setBtn2ClickListener(listener: View.OnClickListener?) {
        btn2ClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses R.style.CustomDialogTheme, and its content comes from onCreateView.
        return Dialog(requireContext(), R.style.CustomDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_earned, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_title).text = args.getString(KEY_TITLE)
        view.findViewById<TextView>(R.id.tv_content).text = args.getString(KEY_CONTENT)
        bindButton(view.findViewById(R.id.earn_btn1), args.getString(KEY_BTN1),
            args.getBoolean(KEY_SHOW_BTN1)) { btn1ClickListener }
        bindButton(view.findViewById(R.id.earn_btn2), args.getString(KEY_BTN2),
            args.getBoolean(KEY_SHOW_BTN2)) { btn2ClickListener }
    }

    private fun bindButton(button: TextView, text: String?, show: Boolean, listener: () -> View.OnClickListener?) {
        button.text = text
        button.visibility = if (show) View.VISIBLE else View.GONE
        // Any listener runs first, then the dialog closes. dismissAllowingStateLoss avoids an
        // exception if the tap arrives after the host's state was saved.
        button.setOnClickListener {
            listener()?.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    fun showDialog(fm: FragmentManager?) {
        // Calling show on a fragment that is already added would throw an IllegalStateException,
        // so a repeat call, like a null fm, is a no-op.
        if (fm == null || isAdded) return
        show(fm, "earned_dialog")
    }
}
