/*
 * Bottom sheet dialog that lets the user pick one report reason for a video and passes it to the
 * caller. The submit button's selected state works as its enabled flag: it starts unselected,
 * becomes selected on the first radio check, and taps while unselected are ignored. On submit,
 * report builds a map with the video id, type "video" and the chosen button's label, calls
 * reportListener, shows a success toast, and the dialog then dismisses.
 */
package com.mx.welvilor.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatTextView

import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import java.util.HashMap

/**
 * vid is placed under "id"; reportListener gets one map per submit that has a reason.
 */
class ReportDialog(context: Context,
                   private val vid: String?,
                   val reportListener: (HashMap<String, Any?>) -> Unit) : Dialog(context, R.style.BottomDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report)

        window?.run {
            // Full width and content height, pinned to the bottom of the screen.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.setGravity(Gravity.BOTTOM)
        }

        findViewById<ImageView>(R.id.report_close).setOnClickListener {
            dismiss()
        }

        findViewById<AppCompatTextView>(R.id.report_submit).setOnClickListener {
            // report runs and the dialog dismisses only after a reason has been checked.
            if (!findViewById<AppCompatTextView>(R.id.report_submit).isSelected) { return@setOnClickListener }
            report()
            dismiss()
        }

        // Only ever sets selected, so once any reason is checked the submit button stays usable.
        findViewById<RadioGroup>(R.id.report_group).setOnCheckedChangeListener { _, _ ->
            if (!findViewById<AppCompatTextView>(R.id.report_submit).isSelected) {
                findViewById<AppCompatTextView>(R.id.report_submit).isSelected = true
            }
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            // Exceptions from showing the window are logged rather than thrown to the caller.
            Logger.error("ShareDialog", "show share dialog error", e)
        }
    }

    private fun report() {
        // Maps the checked id to that button's label text; any id not listed, including -1 when
        // nothing is checked, gives an empty string.
        val content = when (findViewById<RadioGroup>(R.id.report_group).checkedRadioButtonId) {
            R.id.report_sexual -> findViewById<RadioButton>(R.id.report_sexual).text.toString()
            R.id.report_violent -> findViewById<RadioButton>(R.id.report_violent).text.toString()
            R.id.report_hateful -> findViewById<RadioButton>(R.id.report_hateful).text.toString()
            R.id.report_harmful -> findViewById<RadioButton>(R.id.report_harmful).text.toString()
            R.id.report_abuse -> findViewById<RadioButton>(R.id.report_abuse).text.toString()
            R.id.report_infringes -> findViewById<RadioButton>(R.id.report_infringes).text.toString()
            R.id.report_terrorism -> findViewById<RadioButton>(R.id.report_terrorism).text.toString()
            R.id.report_misleading -> findViewById<RadioButton>(R.id.report_misleading).text.toString()
            R.id.report_captions -> findViewById<RadioButton>(R.id.report_captions).text.toString()
            else -> ""
        }

        // Empty content means no listener call and no toast.
        if (content.isEmpty()) { return }

        val map = HashMap<String, Any?>()
        map["id"] = vid
        map["type"] = "video"
        map["content"] = content

        reportListener.invoke(map)

        // Shown after the listener returns, whatever the listener does with the map.
        ToastUtils.showToast(R.string.bottle_report_success)
    }
}
