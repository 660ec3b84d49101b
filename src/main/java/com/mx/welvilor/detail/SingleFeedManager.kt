/*
 * Serves a single feed item through the list-shaped ApiCall<FeedList> interface. onResult fetches
 * the item by params.id and wraps it in a one-element FeedList before handing processing, success
 * and error results to the caller's handler. No paging is offered, and cancel stops only the
 * request stored by the latest onResult call.
 */
package com.mx.welvilor.detail

import com.mx.welvilor.api.ApiCall
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.RequestCall
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList

class SingleFeedManager(val params: DetailParams): ApiCall<FeedList> {

    private var task: RequestCall? = null

    override fun cancel() {
        task?.cancel()
    }

    override fun hasMore(): Boolean {
        return false
    }


    override fun onResult(
        isLoadMore: Boolean,
        callback: BaseResultHandler<FeedList>?
    ) {
        // Each call replaces task, so cancel reaches only the most recent request; isLoadMore is
        // ignored.
        task = WelvilorApi.getFeedItem(params.id, object : BaseResultHandler<FeedItem>() {
            override fun onSuccess(data: FeedItem) {
                deliver(data)
            }

            override fun onError(code: Int, message: String?) {
                callback?.onError(code, message)
            }

            override fun processResult(data: FeedItem): FeedItem {
                return transformItem(data)
            }

            fun deliver(feed: FeedItem) {
                callback?.onSuccess(buildFeedList(feed))
            }

            fun transformItem(feed: FeedItem): FeedItem {
                // The wrapped list is handed to the outer callback; the item itself is passed on unchanged
                callback?.processResult(buildFeedList(feed))
                return feed
            }
        })
    }

    /**
     * A null feed yields a FeedList left with whatever feeds and total its constructor sets;
     * otherwise the list holds the one item and total is 1.
     */
    private fun buildFeedList(feed: FeedItem?): FeedList {
        val list = FeedList()
        if (feed != null) {
            val feeds = arrayListOf(feed)
            list.feeds = feeds
            list.total = feeds.size.toLong()
        }
        return list
    }
}
