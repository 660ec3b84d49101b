/*
 * Lists like messages with MessageMergeLikeBinder after the base adapter setup.
 */
package com.mx.welvilor.message

import com.mx.welvilor.binder.MessageMergeLikeBinder
import com.mx.welvilor.module.Message

class LikeListActivity : MsgForwardActivity() {

    override fun initAdapter() {
        super.initAdapter()
        // Type 17005 is shown as type 17001
        if (getType() == "17005") {
            // This runs after super.initAdapter(), so the base setup still saw 17005 from
            // getType().
            setType("17001")
        }
        getAdapter().register(Message::class.java, MessageMergeLikeBinder(this, fromStack(), this))
    }
}
