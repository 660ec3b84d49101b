/*
 * Shows a bottom-anchored dialog where the user picks a reason for reporting the publisher pid.
 * The submit view stays inert until a radio choice marks it selected. Tapping it then reads the
 * checked button's label, sends it as an event through WelvilorApi.logEvent, shows a toast and
 * closes.
 */
package com.mx.welvilor.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R

class ReportPublisherDialog(context: Context, private val pid: String?) : Dialog(context, R.style.BottomDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_publisher)
        // Runs after setContentView so the window shows full width, content height, anchored to
        // the bottom.
        window?.run {
            attributes.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
        }
        findViewById<ImageView>(ResourceIds.report_close).setOnClickListener {
            dismiss()
        }
        findViewById<AppCompatTextView>(ResourceIds.report_submit).setOnClickListener {
            // The selected state acts as an enabled flag: taps do nothing until a reason has been
            // checked.
            if (!findViewById<AppCompatTextView>(ResourceIds.report_submit).isSelected) {
                return@setOnClickListener
            }
            submitReport()
            // The dialog closes after a valid tap even if submitReport sends nothing.
            dismiss()
        }
        // Once set, the selected state is never cleared, so submit stays active for the rest of
        // the dialog's life.
        findViewById<RadioGroup>(ResourceIds.report_group).setOnCheckedChangeListener { _, _ ->
            if (!findViewById<AppCompatTextView>(ResourceIds.report_submit).isSelected) {
                findViewById<AppCompatTextView>(ResourceIds.report_submit).isSelected = true
            }
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            Logger.error("ShareDialog", "show share dialog error", e)
        }
    }

    private fun submitReport() {
        // With nothing checked the id is -1 and falls to the empty case.
        val typeText = when (findViewById<RadioGroup>(ResourceIds.report_group).checkedRadioButtonId) {
            R.id.report_inappropriate -> findViewById<RadioButton>(ResourceIds.report_inappropriate).text.toString()
            R.id.report_profile -> findViewById<RadioButton>(ResourceIds.report_profile).text.toString()
            R.id.report_pretending -> findViewById<RadioButton>(ResourceIds.report_pretending).text.toString()
            R.id.report_other -> findViewById<RadioButton>(ResourceIds.report_other).text.toString()
            else -> ""
        }
        // No reason means no event and no toast.
        if (typeText.isEmpty()) {
            return
        }
        val params = hashMapOf<String, Any?>().apply {
            put("id", pid)
            put("type", "publisher")
            put("content", typeText)
        }
        // pid may be null and is sent as a null "id".
        WelvilorApi.logEvent(params, null)
        ToastUtils.showToast(R.string.bottle_report_success)
    }
}
