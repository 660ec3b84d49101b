/*
 * Shows messages through MessageBinder, registered without calling super.initAdapter() first.
 */
package com.mx.welvilor.message

import com.mx.welvilor.binder.MessageBinder
import com.mx.welvilor.module.Message

class MessageListActivity : MsgForwardActivity() {
    override fun initAdapter() {
        getAdapter().register(Message::class.java, MessageBinder(this, fromStack(), this))
    }
}
