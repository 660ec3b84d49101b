/*
 * Shows follow messages and keeps each publisher's follow state in step with PublisherEvent2
 * events posted on EventBus. The activity is subscribed from onCreate to onDestroy. Each event
 * arrives on the main thread, finds the first message whose publisher id matches, copies the new
 * follow state into it and refreshes that row.
 */
package com.mx.welvilor.message

import android.os.Bundle
import com.mx.welvilor.binder.MessageMergeFollowBinder
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.module.Message
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ScreenUtils2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowListActivity : MsgForwardActivity() {
    override fun initAdapter() {
        getAdapter().register(Message::class.java, MessageMergeFollowBinder(this, fromStack(), this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering pairs with the register in onCreate, so events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    // Updates only the first message from this publisher
    private fun updateFollowState(publisher: PublisherBean) {
        for ((index, message) in getMessages().withIndex()) {
            if (message.publisher?.id == publisher.id) {
                getMessages()[index].publisher?.followState = publisher.followState
                // Passing false as a payload asks for a partial rebind of this row only.
                getAdapter().notifyItemChanged(index, false)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        if (ScreenUtils2.isActivityAlive(this)) {
            if (!getMessages().isNullOrEmpty()) {
                updateFollowState(event.publisher!!)
            }
        }
    }
}
