/*
 * Handles the server response to a follow request for one publisher. A JSON status of 1 fires a
 * FollowerIdEvent carrying that publisher id. Any other status, a null body or an error shows the
 * failed toast.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.event.FollowerIdEvent
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import org.json.JSONObject

class FollowCallback(val publisherId: String): BaseResultHandler<JSONObject>() {
    override fun onSuccess(t: JSONObject?) {
        val json = t
        json?.let {
            // optInt gives 0 when status is missing, so a response without it counts as a failure.
            if (json.optInt("status") == 1) {
                FollowerIdEvent(publisherId).onEvent()
            } else {
                ToastUtils.showToast(R.string.failed)
            }
        } ?: run {
            ToastUtils.showToast(R.string.failed)
        }
    }

    override fun onError(code: Int, s: String?) {
        ToastUtils.showToast(R.string.failed)
    }
}
