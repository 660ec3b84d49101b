/*
 * Pages through the discover feed with a cursor string. onResult starts a request, from the first
 * page when loadMore is false or from the stored cursor otherwise. The inner handler saves the
 * cursor the server returns and decides whether more pages exist. The loading flag blocks
 * overlapping requests, and cancel aborts the request in flight.
 */
package com.mx.welvilor.api

import android.text.TextUtils
import com.mx.welvilor.module.DiscoverBean

class DiscoverFeedLoader(var next: String?) : ApiCall<DiscoverBean> {

    private var task: RequestCall? = null
    @Volatile
    private var loading: Boolean = false

    private var moreAvailable = false

    init {
        moreAvailable = true
        if (TextUtils.isEmpty(next)) {
            moreAvailable = false
        }
    }

    override fun cancel() {
        if (loading) {
            task?.cancel()
            loading = false
        }
    }

    override fun onResult(loadMore: Boolean, resultHandler: BaseResultHandler<DiscoverBean>?) {
        // A call made while a request is in flight is dropped without notifying resultHandler.
        if (loading) return
        if (!loadMore) {
            next = null
        } else {
            // Load-more with no cursor reports success with null instead of sending a request.
            if (TextUtils.isEmpty(next)) {
                moreAvailable = false
                resultHandler?.onSuccess(null)
                return
            }
        }
        loading = true
        val handler = DiscoverResultHandler(resultHandler)
        task = WelvilorApi.getDiscover(next, 15, 10, handler)
    }

    override fun hasMore(): Boolean {
        return moreAvailable
    }

    private inner class DiscoverResultHandler(
        private val callback: BaseResultHandler<DiscoverBean>?
    ) : com.mx.welvilor.api.DiscoverResultHandler() {
        override fun onSuccess(result: DiscoverBean?) {
            loading = false
            next = result?.next
            // A null or empty cursor in the response marks the end of the feed.
            moreAvailable = !TextUtils.isEmpty(next)
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: Int, message: String?) {
            loading = false
            callback?.onError(errorCode, message)
        }
    }

    companion object
}
