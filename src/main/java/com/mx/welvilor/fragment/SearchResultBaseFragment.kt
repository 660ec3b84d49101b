/*
 * Shows paged search results for a keyword in a fragment, filling a list from WelvilorApi.search
 * and leaving item layout, adapter binding and tracking to subclasses. loadData guards and resets
 * state, doLoad sends the request, and the response comes back through FilteredResultCallback to a
 * SearchResultFilter that updates the cursor, the list and the no-data or no-network views. A load
 * is held as pending while the page is not visible and runs once setUserVisibleHint reports it
 * visible. A generation counter makes responses from an older search be dropped after a restart.
 * Network changes, list scrolling and EventBus events feed back into reloading and
 * last-viewed-item tracking.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.SearchResultFilter
import com.mx.welvilor.command.BaseExoFragment
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.BaseSearchBean
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ViewAnimUtils
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class SearchResultBaseFragment<T : BaseSearchBean> : BaseExoFragment(),
    SearchContentsFragment.IReStartSearch {


    /**
     * Created and registered in onActivityCreated and released in onDestroyView, so onDestroyView
     * relies on onActivityCreated having run first.
     */
    private var networkMonitor: NetworkStateWatcher? = null
    /**
     * Set when a load is asked for while the page is not visible, then consumed by restartSearch
     * on the next visible hint.
     */
    private var loadPending: Boolean = false
    protected var adapter: MultiTypeAdapter? = null
    /**
     * Highest list position seen so far; -1 means nothing viewed yet for the current keywords.
     */
    protected var lastViewdItem = -1
    /**
     * Set by every loadData and on becoming visible; trackLastViewedItem reports at most once per
     * set and then clears it.
     */
    private var shouldRefresh = false
    private var isLoading: Boolean = false
    /**
     * Bumped by restartSearch(true); doLoad captures its value so callbacks from an earlier
     * request see a mismatch and are ignored.
     */
    private var loadGeneration = 0
    /**
     * Paging cursor sent with each request; cleared for a fresh load and replaced from each
     * response, where an empty value ends paging.
     */
    protected var mNext: String = ""
    private var hasNext = true
    protected var sectionId = ""
    protected var flowFlag = ""
    protected var searchWords: String? = null
    protected var queryFrom = "1" //As default
    /**
     * Analytics label for queryFrom, resolved through queryFromLabels, so "2" becomes
     * "click_sugg".
     */
    protected var queryFromTrack = queryFrom
    /**
     * Only ever raises lastViewdItem: if it is 12 and the last visible row is now 9, it stays 12.
     */
    protected fun checkLastViewedItem() {
        val recyclerView = requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        val currentItem = linearLayoutManager.findLastVisibleItemPosition()
        if (currentItem >= lastViewdItem) {
            lastViewdItem = currentItem
        }
    }

    /**
     * Only like, share and comment updates are passed on to subclasses; other sources are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun Event(event: FeedItemDetailEvent) {
        if ("like" == event.source ||
            "share" == event.source ||
            "comment" == event.source
        ) {
            updateFeedItem(event)
        }
    }

    protected open fun updateFeedItem(event: FeedItemDetailEvent) {
        // Override
    }


    protected abstract fun initRecycleViewLayout(recyclerView: MxRecyclerView)


    protected open fun emptyResult(result: T?): Boolean {
        return false
    }

    /**
     * True when the adapter is missing or holds no items; used to decide between the full-page
     * empty or offline views and keeping the current list.
     */
    protected fun emptyPage(): Boolean {
        return adapter?.items.isNullOrEmpty()
    }

    /**
     * When connectivity returns and nothing has been shown yet, hides the offline view and starts
     * a fresh load; subclasses are told of every change first.
     */
    private val networkListener: NetworkStateWatcher.Callback =
        object : NetworkStateWatcher.Callback {
            override fun onNetworkChanged(
                type: Pair<Int, Boolean>,
                state: Pair<Int, Boolean>
            ) {
                onNetworkChanged(NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext()))
                if (NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext()) && emptyPage()) {
                    ViewAnimUtils.fadeOutAll(view?.findViewById<View>(R.id.no_network_layout))
                    loadData(false)
                }
            }
        }


    abstract fun getSearchClass(): Class<T>
    abstract fun getSearchType(): String
    abstract fun trackResultShow(result: T)
    abstract fun doTrackLastViewedItem()

    protected open fun onNetworkChanged(isConnected: Boolean) {
    }

    protected open fun trackNoResult() {
        // Override in subclasses if needed
    }

    protected open fun getNoResultsTitle(): String {
        return resources.getString(R.string.no_users)
    }

    /**
     * Sends one page request for the current keywords, asking for 15 items after mNext.
     */
    protected open fun doLoad(loadMore: Boolean) {
        val keyWords = this.searchWords
        // Captured before the request so its callbacks can tell whether a restart happened while
        // it was in flight.
        val generation = loadGeneration
        if (keyWords.isNullOrEmpty()) {
            return
        }
        val filter = object : SearchResultFilter() {
            override fun onSuccess(data: Any?) {
                val result = data as T?
                if (!ScreenUtils2.isActivityAlive(activity) || generation != loadGeneration) {
                    return
                }
                isLoading = false
                if (view == null) {
                    return
                }
                // Must run before hasNext is computed, since it replaces mNext with the response's
                // cursor.
                handleSearchGeneral(result)
                hasNext = mNext.isNotEmpty()
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.stopRefreshing()
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.setLoadOnScroll(hasNext)
                requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
                    .setRefreshEnable(false)
                // On an empty page during load-more, the list stays unless it is empty; on a first
                // load, the no-data view always shows and the no-result event is tracked.
                if (emptyResult(result)) {
                    if (loadMore) {
                        showNoData(emptyPage())
                    } else {
                        showNoData(true)
                        trackNoResult()
                    }
                    return
                }
                // Subclasses receive the loadMore flag to choose between appending and replacing
                // items.
                if (loadMore) {
                    showLoadMore(true, result!!)
                } else {
                    showNoData(false)
                    showLoadMore(false, result!!)
                }
                trackResultShow(result)
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.showLoadMoreFooter(true)
            }


            override fun onError(error: Int, errMsg: String) {
                if (!ScreenUtils2.isActivityAlive(activity) || generation != loadGeneration) {
                    return
                }
                isLoading = false
                if (view == null) {
                    return
                }
                // checkNetWorkState shows the offline view itself when disconnected, so the
                // no-data view is used only while the network is up.
                if (checkNetWorkState()) {
                    showNoData(emptyPage())
                }
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.stopRefreshing()
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.setLoadOnScroll(hasNext)
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)
                    ?.showLoadMoreFooter(false)
                requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
                    .setRefreshEnable(false)
            }
        }
        // queryId is shared through the companion object and is filled from the first response of
        // a search.
        WelvilorApi.search(
            keyWords, getSearchType(), queryFrom, queryId, mNext, 15,
            false, getSearchClass(), FilteredResultCallback(filter)
        )
    }


    protected abstract fun showLoadMore(loadMore: Boolean, result: T)

    protected abstract fun initAdapter(multiTypeAdapter: MultiTypeAdapter?)

    /**
     * Starts a search, or the next page, unless there are no keywords or a request is already
     * running.
     */
    protected open fun loadData(loadMore: Boolean) {
        val keyWords = this.searchWords
        if (keyWords.isNullOrEmpty()) {
            return
        }
        if (isLoading) {
            return
        }

        isLoading = true
        // Marks that a new result set should get its last-viewed position reported.
        shouldRefresh = true
        // A fresh load drops the cursor and reopens paging, and shows the pull-to-refresh spinner.
        if (!loadMore) {
            mNext = ""
            hasNext = true
            requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
                .setRefreshEnable(true)
            requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
                .startRefreshing()
        }
        // isLoading was already set above, so it is cleared here when there is no further page to
        // fetch.
        if (loadMore && !hasNext) {
            isLoading = false
            return
        }
        doLoad(loadMore)

    }

    /**
     * Clears the pending flag and invalidates any in-flight request before reloading from the
     * first page; false does nothing.
     */
    protected open fun restartSearch(search: Boolean) {
        if (search) {
            loadPending = false
            loadGeneration++
            isLoading = false
            loadData(false)
        }
    }

    /**
     * Toggles between the empty-result panel, with a title from getNoResultsTitle, and the list;
     * exactly one of them is visible.
     */
    protected fun showNoData(noData: Boolean) {
        if (noData) {
            requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.no_data_layout)
                .findViewById<AppCompatTextView>(R.id.subtitle).text = getNoResultsTitle()
            requireView().findViewById<MxRecyclerView>(R.id.recycler_view).visibility =
                View.GONE
        } else {
            requireView().findViewById<View>(R.id.no_data_layout).visibility = View.GONE
            requireView().findViewById<MxRecyclerView>(R.id.recycler_view).visibility =
                View.VISIBLE
        }
    }

    override fun trackLastViewedItem() {
        if (shouldRefresh) {
            doTrackLastViewedItem()
            shouldRefresh = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        networkMonitor!!.release()
    }

    /**
     * Becoming visible replays a load deferred while hidden; becoming hidden reports the last
     * viewed item.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isAdded) {
            shouldRefresh = true
            restartSearch(loadPending)
        } else {
            trackLastViewedItem()
        }

    }

    /**
     * Resets the shared queryId so a new fragment's first response sets it, and reads keywords and
     * query source from arguments, defaulting the source to "1".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queryId = ""
        searchWords = arguments?.getString("key_words", "")
        queryFrom = arguments?.getString("query_from", "1") ?: "1"
        queryFromTrack = queryFromLabels[queryFrom] ?: queryFrom
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result_public, container, false)
    }

    /**
     * Registers for events and network changes, builds the list, then either loads now or defers
     * until visible.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        networkMonitor = NetworkStateWatcher(BaseApp.getAppContext(), networkListener)
        networkMonitor!!.register()
        initRecycleViewLayout(requireView().findViewById(R.id.recycler_view))
        adapter = MultiTypeAdapter(ArrayList<Any>())
        initAdapter(adapter)
        view?.findViewById<MxRecyclerView>(R.id.recycler_view)
            ?.setAdapter(adapter)
        view?.findViewById<MxRecyclerView>(R.id.recycler_view)
            ?.setOnActionListener(
                object : MxRecyclerView.OnActionListener {
                    override fun onRefresh() {}
                    // Load-more from the list is skipped while a request is running; loadData
                    // checks this again.
                    override fun onLoadMore() {
                        if (!isLoading) {
                            loadData(true)
                        }
                    }
                }
            )
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward or zero scrolls can raise the last-viewed position, so upward
                    // scrolling skips the check.
                    if (dy >= 0) {
                        checkLastViewedItem()
                    }
                }
            }
        )

        if (!userVisibleHint) {
            loadPending = true
        } else {
            loadData(false)
        }

    }

    /**
     * Negative positions are ignored; a played item counts as viewed, and the list follows it only
     * while this page is visible and resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: VideoPlayedEvent) {
        if (event.position < 0) {
            return
        }
        if (event.position > lastViewdItem) {
            lastViewdItem = event.position
        }
        if (userVisibleHint && isResumed) {
            scrollListToPosition(event.position)
        }
    }

    /**
     * Event carrying a list position; onEvent hands itself to EventBusRegistry.
     */
    class VideoPlayedEvent(val position: Int) :
        EventReceiver {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }
    }

    /**
     * New keywords reset viewed-item tracking; the search runs now when visible and resumed,
     * otherwise on the next visible hint.
     */
    override fun restartSearch(keyWords: String, queryFrom: String) {
        this.queryFrom = queryFrom
        this.queryFromTrack = queryFromLabels[queryFrom] ?: queryFrom
        searchWords = keyWords
        lastViewdItem = -1
        if (userVisibleHint && isResumed) {
            queryId = ""
            restartSearch(true)
        } else {
            loadPending = true
        }
    }

    /**
     * Scroll the content list to the provided position.
     */
    protected open fun scrollListToPosition(position: Int) {
    }

    /**
     * Apply pagination info from search response to local state.
     * Subclasses can override if they also need to update Ui state.
     */
    protected open fun handleSearchGeneral(result: T?) {
        // A null result leaves the cursor and identifiers as they were; missing fields become
        // empty strings.
        if (result == null) return
        mNext = result.next ?: ""
        flowFlag = result.flowFlag ?: ""
        sectionId = result.sectionId ?: ""
        // Keeps the first queryId of a search so later pages reuse it.
        if (queryId.isEmpty()) {
            queryId = result.queryId ?: ""
        }
    }

    /**
     * Returns false when disconnected, showing the offline view with a settings shortcut and
     * logging it only when the list is empty; returns true after hiding that view when connected.
     */
    private fun checkNetWorkState(): Boolean {
        if (!ConnectivityUtils.isNetworkConnected(context)) {
            if (emptyPage()) {
                ViewAnimUtils.fadeIn(requireView().findViewById(R.id.no_network_layout))
                val turnInternet =
                    requireView().findViewById<TextView>(R.id.tv_turn_internet)
                turnInternet.setOnClickListener {
                    NetworkSettings.openNetworkSettings(activity)
                }
                WelvilorAnalyticsLogger.logNoConnectionPageShow("searchResult")
            }

            return false
        } else {
            hideTurnInternet()
        }
        return true
    }

    private fun hideTurnInternet() {
        ViewAnimUtils.fadeOutAll(view?.findViewById<View>(R.id.no_network_layout))
    }


    /**
     * State here is shared by every instance of every subclass, so queryId set by one result page
     * is seen by all.
     */
    companion object {
        /**
         * Maps query source codes to tracking labels; unknown codes pass through unchanged.
         */
        private val queryFromLabels = mapOf(
            "1" to "type_query",
            "2" to "click_sugg",
            "3" to "click_local"
        )
        var queryId = ""

    }

    /**
     * Adapts a SearchResultFilter to the API's result handler by forwarding processing, success
     * and error to it.
     */
    class FilteredResultCallback<T : BaseSearchBean>(private val resultFilter: SearchResultFilter) :
        BaseResultHandler<T>() {

        /**
         * Lets the filter see the parsed result before the base handler processes it.
         */
        override fun processResult(result: T): T {
            resultFilter.processResult(result)
            return super.processResult(result)
        }


        override fun onSuccess(result: T?) {
            resultFilter.onSuccess(result)
        }

        override fun onError(error: Int, errMsg: String) {
            resultFilter.onError(error, errMsg)
        }
    }
}
