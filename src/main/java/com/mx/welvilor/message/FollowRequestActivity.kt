/*
 * Lists follow requests, lets the user accept or reject each one, and opens the requester's
 * profile on tap. A response goes to the server through WelvilorApi.acceptMessage. On success the
 * result is logged and the server's bean is handed to onMsgDelete. A tap starts PublisherActivity,
 * logs the click and asks the server to mark that message read, passing the reply to onMsgChange.
 */
package com.mx.welvilor.message

import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.message.request.FollowRequestAdapter
import com.mx.welvilor.message.module.MsgReadResponseBean
import com.mx.welvilor.message.module.MsgResponseBean
import com.mx.welvilor.module.Message
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2

class FollowRequestActivity : MsgForwardActivity(), FollowRequestAdapter.FollowRequestListener {

    override fun initAdapter() {
        super.initAdapter()
        getAdapter().register(Message::class.java, FollowRequestAdapter(this, fromStack(), this))
    }

    override fun onRespond(msg: Message, accept: Boolean) {
        WelvilorApi.acceptMessage(
            msg.msgId, msg.publisher?.id, accept,
            object : BaseResultHandler<MsgResponseBean>() {
                override fun onSuccess(bean: MsgResponseBean) {
                    WelvilorAnalyticsLogger.logFollowRequestResult(
                        accept,
                        msg.publisher?.id
                    )
                    // The list changes only after a successful response, and uses the returned
                    // bean rather than removing msg locally.
                    onMsgDelete(bean)
                }
            })
    }

    override fun onItemClick(msg: Message) {
        // Nothing is started, logged or marked read unless ScreenUtils2 reports the activity
        // alive.
        if (ScreenUtils2.isActivityAlive(this)) {
            PublisherActivity.start(
                this,
                msg.publisher?.id, msg.publisher?.avatar, msg.publisher?.name,
                fromStack()
            )
            WelvilorAnalyticsLogger.logPublisherClicked(
                msg.publisher?.id,
                6,
                fromStack()
            )
            hideRed(msg)
        }
    }

    private fun hideRed(item: Message) {
        // The read request holds this one message's id and type under the keys msgid and
        // event_type, so the batch call covers a single message.
        val hashMap = HashMap<String, Any>()
        hashMap["msgid"] = item.msgId
        hashMap["event_type"] = item.type

        WelvilorApi.markMessagesReadBatch(hashMap, object : BaseResultHandler<MsgReadResponseBean>() {
            override fun onSuccess(bean: MsgReadResponseBean) {
                onMsgChange(bean)
            }
        })
    }
}
