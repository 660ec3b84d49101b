/*
 * Puts plain text on the system clipboard, optionally followed by a toast.
 */
package com.mx.welvilor.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils

object ClipboardUtils {

    fun copyToClipboard(context: Context, text: String?) {
        // Returns silently when the clipboard service is unavailable.
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        // Null text is copied as an empty string, and the clip has no label.
        manager.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    /**
     * Copies, then shows tips as a toast when it is not empty.
     */
    fun copyToClipboardWithToast(context: Context, text: String?, tips: String?) {
        copyToClipboard(context, text)
        if (!TextUtils.isEmpty(tips)) {
            ToastUtils.showToast(tips)
        }
    }
}
