/*
 * Loads pages of feed items for one of several feed kinds, chosen by the integer type fixed at
 * construction. Constructors and setters fill in the query fields. onResult then starts the
 * matching WelvilorApi request through a wrapping handler that keeps the paging cursor from each
 * successful response, so the next load-more call continues from it. A volatile loading flag
 * allows only one request in flight, and cancel can stop that request.
 */
package com.mx.welvilor.api

import android.text.TextUtils
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.module.UserLocation

class FeedLoader : ApiCall<FeedList> {

    /**
     * Paging cursor from the last successful response. Null or empty means no further page, which
     * is what hasMore reports.
     */
    private var nextToken: String? = null
    private var sourceId:String? = null
    private var userId:String? = null
    private var queryId:String? = null
    private var searchWords:String? = null
    private var queryFrom:String? = null
    private var firstId:String? = null
    private var locationKey:String? = null
    private var location:UserLocation? = null
    /**
     * Handle of the request in flight, kept so cancel can stop it.
     */
    private var currentTask: RequestCall? = null

    private val type: Int

    /**
     * Set when a request starts and cleared by its result handler, by cancel or by an unknown
     * type. While it is set, onResult returns at once and never calls the caller back.
     */
    @Volatile
    private var loading = false

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, next: String?) {
        this.type = type
        setNextToken(type, next)
    }

    constructor(id: String?, type: Int, next: String?) {
        this.type = type
        this.userId = id
        setNextToken(type, next)
    }

    constructor(type: Int, bean: DetailParams) {
        this.type = type
        this.userId = bean.publisher
        this.searchWords = bean.searchWords
        this.queryId = bean.queryId
        this.queryFrom = bean.queryFrom
        setNextToken(type, bean.next)
    }

    constructor(id: String?, type: Int, params: DetailParams) {
        this.type = type
        this.userId = id
        setNextToken(type, params.next)
    }

    /**
     * Seeds the cursor so that the first load-more call continues from a page the caller already
     * has.
     */
    fun setNextToken(type: Int, next: String?) {
        nextToken = next
    }

    /**
     * Only acts while a request is running. Clearing the flag lets a new onResult start even if
     * the cancelled task never reports back.
     */
    override fun cancel() {
        if (loading) {
            currentTask?.cancel()
            loading = false
        }
    }

    fun setFirstId(id: String?) {
        this.firstId = id
    }

    fun setLocationParam(loc: UserLocation?, geoHashStr: String?) {
        this.location = loc
        this.locationKey = geoHashStr
    }

    override fun hasMore(): Boolean =
        !TextUtils.isEmpty(nextToken)

    override fun onResult(loadMore: Boolean, callback: BaseResultHandler<FeedList>) {
        if (loading) {
            return
        }
        // A refresh sends a null page to start from the beginning. A load-more with no cursor left
        // reports success with null and sends no request.
        var page: String? = if (loadMore) nextToken else null
        if (loadMore) {
            if (TextUtils.isEmpty(page)) {
                callback.onSuccess(null)
                return
            }
        }
        loading = true
        // Wraps the caller's handler so that the flag is cleared on both outcomes. On success the
        // cursor is replaced by the response's next, so a null list or a null next ends paging.
        val handler = object : FeedListResultHandler() {
            override fun onSuccess(list: FeedList?) {
                loading = false
                nextToken = list?.next
                callback.onSuccess(list)
            }

            override fun onError(code: Int, message: String?) {
                loading = false
                callback.onError(code, message)
            }
        }
        // Page sizes differ by type: 20 for 27, which sends a location key instead of a cursor, 24
        // for 19, and 15 for the rest, except 8, which passes no size. Types 15 and 18 differ only
        // in the category string and the boolean they pass.
        currentTask = when (type) {
            0 -> {
                WelvilorApi.getFollowingFeeds(page, 15, sourceId, handler)
            }
            1 -> {
                WelvilorApi.getFeedsWithFirstId(page, 15, sourceId, firstId, handler)
            }
            3 -> {
                WelvilorApi.getFeedList(page, 15, handler)
            }
            5 -> {
                WelvilorApi.getFeedPage(page, 15, handler)
            }
            8 -> {
                WelvilorApi.getAudioFeeds(userId, page, handler)
            }
            15 -> {
                WelvilorApi.search(searchWords, "18002", queryFrom, queryId, page, 15, false, FeedList::class.java, handler)
            }
            27 -> {
                WelvilorApi.getNearbyFeeds(locationKey, 20, location, handler)
            }
            18 -> {
                WelvilorApi.search(searchWords, "18003", queryFrom, queryId, page, 15, true, FeedList::class.java, handler)
            }
            19 -> {
                WelvilorApi.getFeedsByTag(userId, page, 24, handler)
            }
            21 -> {
                WelvilorApi.getFeedsById(userId, page, 15, handler)
            }
            22 -> {
                WelvilorApi.getTagFeeds(userId, page, 15, handler)
            }
            23 -> {
                WelvilorApi.getFeedByPage(page, 15, handler)
            }
            else -> {
                // Clears the flag before throwing so the loader is not left blocking later calls.
                // The callback is never invoked for an unknown type.
                loading = false
                throw IllegalArgumentException("unknown type, load data not start")
            }
        }
    }

    companion object
}
