/*
 * Wraps one AlertDialog, built once in init from a layout holding a text view and a progress bar
 * whose spinner is tinted with a color resource. show, showWithMessage and dismiss act on that
 * same dialog and log and drop any exception instead of passing it on. Touching outside never
 * closes it; setCancelable controls the rest.
 */
package com.mx.welvilor.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.next.innovation.takatak.lite.R.color as ColorIds
import com.next.innovation.takatak.lite.R.layout as LayoutIds
import app.resources.ViewIds
import com.mx.welvilor.utils.Logger

class LoadingDialog(context: Context) {

    private var dialog: AlertDialog? = null
    private var loadingText: TextView? = null

    init {
        val v: View = LayoutInflater.from(context).inflate(LayoutIds.dialog_view_loading, null)
        loadingText = v.findViewById<TextView>(ViewIds.loading_tv)
        val progressBar = v.findViewById<ProgressBar>(ViewIds.progress_bar)
        val drawable: Drawable = progressBar.indeterminateDrawable
        // SRC_IN replaces the spinner's color but keeps its alpha.
        drawable.setColorFilter(ContextCompat.getColor(context, ColorIds.red), PorterDuff.Mode.SRC_IN)
        val builder = AlertDialog.Builder(context)
        builder.setView(v)
        dialog = builder.create()
        dialog!!.setCanceledOnTouchOutside(false)
    }

    fun setCancelable(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
    }

    /**
     * The !! cannot fail here, because init always assigns the dialog.
     */
    fun isShowing(): Boolean = dialog!!.isShowing

    fun show() {
        // Exceptions from showing, such as when the host window is gone, are logged with their
        // message and dropped.
        try {
            dialog?.show()
        } catch (e: Exception) {
            Logger.error("LoadingDialog", e.message)
        }
    }

    fun showWithMessage(message: String) {
        try {
            // The text is set before showing and stays for later show() calls until replaced.
            loadingText?.text = message
            dialog?.show()
        } catch (e: Exception) {
            Logger.error("LoadingDialog", e.message)
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            Logger.error("LoadingDialog", e.message)
        }
    }
}
