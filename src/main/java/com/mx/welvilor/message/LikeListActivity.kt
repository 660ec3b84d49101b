package com.mx.welvilor.message

import com.mx.welvilor.binder.MessageMergeLikeBinder
import com.mx.welvilor.module.Message

class LikeListActivity : MsgForwardActivity() {

    override fun initAdapter() {
        // Runs after super.initAdapter(), so that call still sees the original type.
        super.initAdapter()
        // Type 17005 is shown as type 17001
        if (type == "17005") {
            type = "17001"
        }
        adapter!!.register(Message::class.java, MessageMergeLikeBinder(this, fromStack(), this))
    }
}
