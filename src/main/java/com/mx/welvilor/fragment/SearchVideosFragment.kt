/*
 * Shows video search results in a two-column grid, on top of a search-result base fragment typed
 * to SearchVideosBean. Each new page goes through showLoadMore, which appends to or replaces the
 * adapter's list and the parallel trackList, then snapshots the list into feedItems and dispatches
 * a DiffUtil update. A grid click reaches clickVideos, which opens DetailActivity with feedItems
 * and logs the track entry at the same position. Detail-screen events and publisher follow events
 * patch items in place and notify the adapter by index.
 */
package com.mx.welvilor.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.binder.SearchVideosItemBinder
import com.mx.welvilor.callback.FeedDiffCallback
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.BaseBean
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SearchTrackInfo
import com.mx.welvilor.module.SearchTrackItem
import com.mx.welvilor.module.SearchVideosBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.view.GridSpacingDecoration
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchVideosFragment : SearchResultBaseFragment<SearchVideosBean>() {

    /**
     * Snapshot of the adapter's list, rebuilt after every showLoadMore; clickVideos hands it to
     * the detail screen and updateFeedItem writes back into it by adapter index.
     */
    private var feedItems: ArrayList<FeedItem>? = null
    /**
     * Analytics entries read at the same positions as the grid items; on load more, new tracks are
     * kept only if this list is already non-null.
     */
    private var trackList: ArrayList<SearchTrackItem>? = null
    /**
     * On load more this is the adapter's own list object, so addAll grows the adapter's items
     * directly.
     */
    private var data: MutableList<FeedItem>? = null

    override fun getNoResultsTitle() = resources.getString(R.string.no_results_found)

    companion object {
        // keyWords may be null; the values go under "key_words" and "query_from", and fromStack is
        // written by FromStack.putToBundle.
        fun newInstance(keyWords: String?, queryFrom : String, fromStack: FromStack?): SearchVideosFragment {
            val bundle = Bundle().apply {
                putString("key_words", keyWords)
                putString("query_from", queryFrom)
                FromStack.putToBundle(this, fromStack)
            }
            return SearchVideosFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * An empty feedItems returns before the track logging below. An out-of-range position skips
     * the detail screen but still reaches the track check.
     */
    private fun clickVideos(position: Int) {
        if (feedItems.isNullOrEmpty()) {
            return
        }
        // The copy is typed BaseBean? so the element can be null-checked; a null entry returns
        // before any track logging.
        val allList: MutableList<BaseBean?> = ArrayList(feedItems!!)
        if (position >= 0 && position < allList.size) {
            val feedItem = allList[position] as FeedItem? ?: return
            WelvilorAnalyticsLogger.logItemClicked(feedItem,
                position ,
                15, fromStack)
           // Passes the whole list with the clicked position and mNext, so the detail screen
           // starts at that item; from type 15 matches the value in the click log above.
           DetailActivity.startWithFeed(activity,feedItems, DetailParams.newBuilder().apply {
                setPosition(position)
                setNext(mNext)
                setSearchWords(searchWords)
                setQueryId(queryId)
                setQueryFrom(queryFrom)
                setFromType(15)
            }.build(),Intent.FLAG_ACTIVITY_SINGLE_TOP,fromStack)
        }

        if (trackList.isNullOrEmpty()) {
            return
        }
        // The track is looked up by the grid position, so trackList must follow the same order as
        // the feed items.
        if (position >= 0 && position < trackList!!.size) {
            val track = trackList!![position]
            WelvilorAnalyticsLogger.logSearchResultClicked(searchWords, flowFlag, queryId, queryFromTrack, "videos", "search", sectionId, track)
        }
    }


    /**
     * Runs on the main thread, so the adapter notifications in updateFollowState happen on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        event.publisher?.let {
            updateFollowState(it)
        }
    }

    /**
     * Clamps lastViewdItem to the last track index before logging. For example, with 5 tracks and
     * lastViewdItem 8 it becomes 4 and track 4 is logged; a negative value logs nothing.
     */
    override fun doTrackLastViewedItem() {

        if (!trackList.isNullOrEmpty()) {
            if (lastViewdItem >= 0) {
                if (lastViewdItem >= trackList!!.size) {
                    lastViewdItem = trackList!!.size - 1
                }
                if (lastViewdItem >= 0 && lastViewdItem < trackList!!.size) {
                    val track = trackList!![lastViewdItem]
                    WelvilorAnalyticsLogger.logSearchLastItemViewed(searchWords, flowFlag, queryId, queryFromTrack, "videos", "search", sectionId, track)
                }
            }
        }
    }

    override fun trackResultShow(searchVideosBean: SearchVideosBean) {
        // Always logs. When trackList is empty the single slot stays null, so Gson writes an array
        // holding one null.
        val trackInfo = arrayOfNulls<SearchTrackInfo>(1)
        if (!searchVideosBean.trackList.isNullOrEmpty()) {
            val info = SearchTrackInfo()
            info.mostCount = searchVideosBean.mostCount
            info.id = searchVideosBean.sectionId
            info.items = ArrayList(searchVideosBean.trackList)
            trackInfo[0] = info
        }
        WelvilorAnalyticsLogger.logSearchResultShow(searchWords, flowFlag, queryId, queryFromTrack, "videos", "search", Gson().toJson(trackInfo))
    }

    override fun getSearchClass(): Class<SearchVideosBean> {
        return SearchVideosBean::class.java
    }

    override fun getSearchType(): String {
        return "18002"
    }

    /**
     * Scrolls only when position is a valid index in the adapter's items; otherwise nothing
     * happens.
     */
    override fun scrollListToPosition(position: Int) {
        val allList = adapter?.items
        if (!allList.isNullOrEmpty() && position >= 0) {
            if (position < adapter!!.items.size) {
                requireView().findViewById<MxRecyclerView>(R.id.recycler_view).smoothScrollToPosition(position)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts empty, so clickVideos returns early until the first results arrive.
        feedItems = ArrayList()
    }

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView) {
        // GridSpacingDecoration reads the span count of 2 from this layout manager.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(GridSpacingDecoration(requireContext(), 0, resources.getDimensionPixelOffset(R.dimen.dp2)))
    }

    override fun initAdapter(adapter: MultiTypeAdapter?) {
        // The first callback opens the publisher page of the clicked video's publisher; the second
        // passes the clicked position to clickVideos.
        adapter?.register(
            FeedItem::class.java,
            SearchVideosItemBinder({searchVideoBean->
                val publisher: PublisherBean = searchVideoBean.publisher
                    PublisherActivity.start(activity!!, publisher.id, publisher.avatar, publisher.name,fromStack)
            }, {
                clickVideos(it)
            })
        )
    }

    override fun emptyResult(result: SearchVideosBean?): Boolean {
        // A null result and null or empty feeds both count as empty.
        return result?.feeds.isNullOrEmpty()
    }

    override fun showLoadMore(showLoadMore: Boolean, result: SearchVideosBean) {
        // Copied before any change so DiffUtil can compare. On load more, data is the same object
        // as adapter.items, so without this copy the diff would find no change.
        val oldDatas = adapter?.items?.let { ArrayList(it) }
        if (showLoadMore) {
            // If the adapter has no items list, data is null and the rest of the method does
            // nothing.
            data = adapter?.items as MutableList<FeedItem>?
            data?.addAll(result.feeds)

            result.trackList?.let {
                trackList?.addAll(it)
            }
        } else {
            // A first page replaces both lists outright with the result's lists.
            data = result.feeds
            trackList = result.trackList
        }

        if (data != null) {
            // A separate copy, so later in-place appends to data do not change feedItems.
            feedItems = ArrayList(data!!)

            adapter?.setItems(data!!)

            // Moves are not detected. For example, 10 old items plus 6 appended items dispatch a
            // single insert of positions 10 to 15.
            val diffResult = DiffUtil.calculateDiff(FeedDiffCallback(oldDatas, data), false)
            diffResult.dispatchUpdatesTo(adapter!!)
        }
    }

    /**
     * event.count only gates the update and must be a valid index in both lists; the item itself
     * is found by a scan for a matching id.
     */
    override fun updateFeedItem( event:FeedItemDetailEvent) {

        val count = event.count

        if (!adapter?.items.isNullOrEmpty() && count >= 0 && count < adapter!!.items.size) {

            if (!feedItems.isNullOrEmpty() && count >= 0 && count < feedItems!!.size) {

                    for ( i in 0 until adapter!!.items.size) {

                    val item = adapter?.items?.get(i)

                    if (item is FeedItem) {
                        if (item.id == event.feedItem.id) {

                            // Like changes are sent with payload 0, everything else with -1
                            val payload = when(event.source) {
                                "like" -> {
                                    item.likeCount = event.feedItem.likeCount
                                    item.liked = event.feedItem.liked
                                    0
                                }
                                "comment" -> {
                                    item.commentCount = (event.feedItem.commentCount)
                                    -1
                                }
                                "share" -> {
                                    item.wShareCount = event.feedItem.wShareCount
                                    -1
                                }
                                else -> -1
                            }
                            // Uses adapter index i for feedItems too, which holds because
                            // feedItems is copied from the adapter's list.
                            feedItems!![i] = item
                            adapter?.notifyItemChanged(i,payload)
                            // Stops at the first match, so only the first of several items with
                            // the same id is updated.
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * No break here: every item by this publisher gets the new follow state and a full rebind
     * without a payload.
     */
    private fun updateFollowState(bean: PublisherBean?) {
        if (!adapter?.items.isNullOrEmpty() && bean != null) {
            for (i in 0 until adapter!!.items.size) {

                val item = adapter?.items?.get(i)

                if (item is FeedItem) {
                    if (item.publisher != null && item.publisher.id == bean.id) {
                        item.publisher.followState = bean.followState
                        adapter?.notifyItemChanged(i)
                        // Every video from this publisher is refreshed.
                    }
                }
            }
        }
    }


}
