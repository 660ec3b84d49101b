/*
 * Shows the user search results as a vertical list of publisher rows, either replacing the list on
 * a fresh query or appending pages, and logs search analytics. showLoadMore keeps two lists
 * alongside the adapter: followList, a copy of the shown beans that the bus handler searches by id
 * to refresh follow state, and trackList, analytics items that click and last-viewed logging read
 * by adapter position. trackResultShow reports each result set as JSON, and newInstance builds the
 * fragment with its query arguments.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.binder.PublisherBinder
import com.mx.welvilor.callback.PublisherDiffCallback
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.PublisherListener
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SearchTrackInfo
import com.mx.welvilor.module.SearchTrackItem
import com.mx.welvilor.module.SearchUsersBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchUserFragment : SearchResultBaseFragment<SearchUsersBean>() {
    /**
     * Rebuilt from the same list handed to the adapter, so its indexes match adapter positions and
     * its beans are the same objects the rows show.
     */
    private var followList: ArrayList<PublisherBean> = arrayListOf()
    /**
     * Stays null until a fresh result carries a track list; load-more pages only append to it once
     * it exists.
     */
    private var trackList: ArrayList<SearchTrackItem>? = null

    override fun getSearchType(): String {
        return "18001"
    }

    override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        // Both callbacks log the click by adapter position, treating trackList entries as parallel
        // to the rows.
        multiTypeAdapter?.register(PublisherBean::class.java, PublisherBinder(this.activity, object : PublisherListener{
            override fun onPublisherFollow(publisherBean: PublisherBean, position: Int) {
                AppStateManager.ProfileRouter.follow(activity, childFragmentManager, 18,
                        null, publisherBean, fromStack, null)
                logTrackItemClicked(position)
            }

            override fun onPublisherUnfollow(publisherBean: PublisherBean, position: Int) {
                if (ScreenUtils2.isActivityAlive(activity)) {
                    PublisherActivity.start(activity!!, publisherBean.id,
                            publisherBean.avatar, publisherBean.name, fromStack)
                }
                logTrackItemClicked(position)
            }

            // Out-of-range positions log nothing: with 5 tracked items, a click at position 7 is
            // skipped.
            private fun logTrackItemClicked(position: Int) {
                val list = trackList ?: return
                if (list.isEmpty()) return
                if (position >= 0 && position < list.size) {
                    val trackItem = list[position]
                    WelvilorAnalyticsLogger.logSearchResultClicked(
                            searchWords, flowFlag, queryId, queryFromTrack, "users",
                            "search", sectionId, trackItem)
                }
            }
        }))
    }


    override fun showLoadMore(loadMore: Boolean, result: SearchUsersBean) {
        // Captured before the items are replaced so DiffUtil can compare the old and new contents.
        val oldList = adapter?.items
        var newList: MutableList<PublisherBean>? = null
        if (loadMore) {
            // An empty or null page leaves newList null, so the adapter, followList and diff are
            // all left untouched.
            if (!(result.publisherList.isNullOrEmpty())) {
                // Copies the current items so the list captured in oldList is not changed before
                // diffing.
                newList = ArrayList(adapter?.items as MutableList<PublisherBean>)
                newList.addAll(result.publisherList)
                result.trackList?.let {
                    trackList?.addAll(it)
                }
            }
        } else {
            followList.clear()
            // If the new result has no track list, trackList stays empty here rather than becoming
            // null.
            trackList?.clear()
            newList = result.publisherList
            result.trackList?.let {
                trackList = it
            }
        }
        if (newList != null) {
            // A new list object, but the beans are shared, so followState changes made in Event
            // show up in the bound rows.
            followList = ArrayList(newList)
            adapter?.items = newList
            // Move detection is off, so reordered rows are reported as removals and insertions.
            val diff = DiffUtil.calculateDiff(PublisherDiffCallback(oldList, newList), false)
            diff.dispatchUpdatesTo(adapter!!)
        }
    }

    override fun emptyResult(result: SearchUsersBean?): Boolean {
        return result == null || result.publisherList.isNullOrEmpty()
    }

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun getSearchClass(): Class<SearchUsersBean> {
        return SearchUsersBean::class.java
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        // Events without a publisher, events arriving while the activity is not alive, and events
        // arriving while no results are shown are ignored.
        val publisherBean = event.publisher ?: return
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        if (followList.isNullOrEmpty()){
            return
        }
        val size = followList.size
        var i = 0
        while (i < size) {
            val bean = followList.get(i)
            // Only the first row with a matching id is updated; the false payload asks the binder
            // for a partial rebind of that row.
            if (TextUtils.equals(bean.id, publisherBean.id)) {
                bean.followState = publisherBean.followState
                adapter?.notifyItemChanged(i, false)
                break
            }
            i++
        }

    }

    override fun trackResultShow(searchUsersBean: SearchUsersBean) {
        // A one-slot array whose slot stays null when there is no track list, so the logged JSON
        // is then an array holding one null.
        val trackInfo = arrayOfNulls<SearchTrackInfo>(1)
        val trackList = searchUsersBean.trackList
        if (!trackList.isNullOrEmpty()) {
            val info = SearchTrackInfo()
            info.mostCount = searchUsersBean.mostCount
            info.id = searchUsersBean.sectionId
            info.items = java.util.ArrayList<SearchTrackItem>(searchUsersBean.trackList)
            trackInfo[0] = info
        }
        WelvilorAnalyticsLogger.logSearchResultShow(searchWords,
                flowFlag, queryId, queryFromTrack,
                "users", "search", Gson().toJson(trackInfo))
    }


    override fun doTrackLastViewedItem() {
        val list = trackList
        if (list != null && list.isNotEmpty() && lastViewdItem >= 0) {
            // Clamps to the last index: with 10 tracked items and lastViewdItem 14, it becomes 9
            // and item 9 is logged.
            if (lastViewdItem >= list.size) {
                lastViewdItem = list.size - 1
            }
            if (lastViewdItem >= 0) {
                val item = list[lastViewdItem]
                WelvilorAnalyticsLogger.logSearchLastItemViewed(searchWords,
                        flowFlag, queryId, queryFromTrack,
                        "users", "search", sectionId, item)
            }
        }
    }

    companion object {
        /**
         * Keyword, query origin and from stack travel in the arguments Bundle so they survive
         * fragment recreation.
         */
        fun newInstance(keyWord: String?, queryFrom: String, fromStack: FromStack?): SearchUserFragment {
            val fragment = SearchUserFragment()
            val args = Bundle()
            args.putString("key_words", keyWord)
            args.putString("query_from", queryFrom)
            FromStack.putToBundle(args, fromStack)
            fragment.setArguments(args)
            return fragment
        }
    }
}
