/*
 * On click, copies the given url to the clipboard, using the hosting fragment's activity as
 * context.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.activity.PublisherParentFragment.PublisherInfoCallback
import android.view.View
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ClipboardUtils

class ShareClickListener(
    private val url: String,
    private val callback: PublisherInfoCallback,
    bean: PublisherBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if the fragment is not attached to an activity at click time.
        ClipboardUtils.copyToClipboard(callback.fragment.activity!!, url)
    }
}
