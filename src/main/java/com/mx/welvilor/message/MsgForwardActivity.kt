/*
 * Non-reverse merge screen that adds paging, refreshing and deleting messages. onMessageAction
 * opens a confirmation dialog. On confirm, updateMessageEvent is called, and the returned msgId is
 * looked up in uiList and removed from messages, uiList and the adapter at one index. onMsgChange
 * merges an updated bean into the matching message and rebinds only that row.
 */
package com.mx.welvilor.message

import android.text.TextUtils
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.message.module.MessageMergeable
import com.mx.welvilor.message.module.MsgResponseBean
import com.mx.welvilor.module.Message
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R

abstract class MsgForwardActivity : MessageMergeActivity(), MessageActionListener,
    MessageDeleteDialog.DeleteConfirmListener {
    override fun onLoadMore() {
        // An empty cursor means the last page was already loaded.
        if (getNext().isNullOrEmpty()) {
            return
        }
        loadData(true)
    }

    override fun onMessageAction(msgId: String?, type: String?) {
        val dialog = MessageDeleteDialog(this)
        dialog.setContent(msgId, type)
        dialog.setListener(this)
        dialog.show()
    }

    override fun onRefresh() {
        // Clearing the cursor makes loadData(false) request from the first page.
        setNext("")
        loadData(false)
    }

    fun <T> onMsgChange(msg: T) where T : MsgResponseBean, T : MessageMergeable {
        val msgPos: Int = findMsgPos(msg)
        // findMsgPos gives -1 when no row matches, and the change is then ignored.
        if (msgPos >= 0) {
            msg.mergeTo(getMessages()[msgPos])
            // Passing a payload asks for a partial rebind of the row instead of a full one.
            getAdapter().notifyItemChanged(msgPos, 0)
        }
    }

    override fun onConfirm(id: String?, type: String?) {
        WelvilorApi.updateMessageEvent(
            id, type, object : BaseResultHandler<MsgResponseBean>() {
                override fun onSuccess(bean: MsgResponseBean?) {
                    this@MsgForwardActivity.onMsgDelete(bean)
                }

                override fun onError(code: Int, msg: String?) {
                    // A failed delete only shows a toast; the list is not changed.
                    ToastUtils.showToast(R.string.delete_fail)
                }

            })
    }

    fun onMsgDelete(bean: MsgResponseBean?) {
        val msgPos = findMsgPos(bean)
        if (msgPos >= 0) {
            // Both lists are cut at the same index, which relies on them staying aligned as
            // loadData builds them.
            getMessages().removeAt(msgPos)
            getUiList().removeAt(msgPos)
            getAdapter().notifyItemRemoved(msgPos)
        }
    }

    fun findMsgPos(bean: MsgResponseBean?): Int {
        var msgPos = -1
        // The scan does not stop at a match, so if an id appears twice the last position wins. A
        // null bean matches a row only if its msgId is also null.
        for (i in 0 until getUiList().size) {
            if (getUiList()[i] is Message) {
                val msg = getUiList()[i] as Message
                if (TextUtils.equals(msg.msgId, bean?.msgId)) {
                    msgPos = i
                }
            }
        }
        return msgPos
    }

    override fun isReverse(): Boolean {
        return false
    }
}
