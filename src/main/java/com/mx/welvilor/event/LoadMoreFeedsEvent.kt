/*
 * Pairs a load-more flag with a feed list and offers two delivery routes: post for EventBus
 * subscribers, and onEvent for EventBusRegistry.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import com.mx.welvilor.module.FeedList
import org.greenrobot.eventbus.EventBus

class LoadMoreFeedsEvent(private val loadMore: Boolean, private val feeds: FeedList) :
    EventReceiver {
    fun getFeeds(): FeedList = feeds
    fun getLoadMore(): Boolean = loadMore

    companion object {
        /**
         * Posts a fresh instance on the default EventBus without going through onEvent.
         */
        fun post(loadMore: Boolean, feeds: FeedList) {
            EventBus.getDefault().post(LoadMoreFeedsEvent(loadMore, feeds))
        }
    }

    override fun onEvent() {
        EventBusRegistry.register(this@LoadMoreFeedsEvent)
    }
}
