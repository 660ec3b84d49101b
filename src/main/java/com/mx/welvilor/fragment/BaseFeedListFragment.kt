/*
 * Shows a paged feed as a three-column grid, loading pages through FeedLoader and fitting each
 * result into a MultiTypeAdapter with DiffUtil. onViewCreated registers the EventBus subscription
 * and a network watcher, builds the list in initView, creates the loader and starts a refresh,
 * after which the MxRecyclerView's refresh and load-more actions drive loadData. The loader
 * callbacks, the network checks and the click command share isLoading, next, feedItems and the
 * adapter's items. When the device is offline and nothing is shown, a panel linking to network
 * settings fades in and ShowShootButtonCommand(false) goes to MusicActivity and HashtagActivity.
 * Subclasses supply the type, query id, adapter binders and no-data setup.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.BaseApp
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.HashtagActivity
import com.mx.welvilor.activity.MusicActivity
import com.mx.welvilor.api.FeedListResultHandler
import com.mx.welvilor.api.FeedLoader
import com.mx.welvilor.callback.FeedDiffCallback
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.PageNameResolver
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ViewAnimUtils
import com.mx.welvilor.view.DimensionPaddingHelper
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFeedListFragment : FromStackFragment() {

    /**
     * Guards against overlapping requests: set in loadData and cleared in onError or showFeedList
     * once the activity is still alive.
     */
    private var isLoading = false

    /**
     * Copy of the last list given to the adapter; ItemClickCommand copies it again to open the
     * detail screen.
     */
    protected var feedItems: ArrayList<FeedItem> = ArrayList<FeedItem>()

    private var feedList: FeedList? = null

    protected var adapter: MultiTypeAdapter? = null

    /**
     * Paging cursor from the last successful page; an empty or null value turns load-on-scroll
     * off, and a refresh resets it to "".
     */
    private var next: String? = ""

    private var feedManager: FeedLoader? = null

    protected var layoutManager: GridLayoutManager? = null
    protected var feedRecyclerView: MxRecyclerView? = null

    private var networkMonitor: NetworkStateWatcher? = null
    /**
     * Returns false when offline and true when connected, hiding the panel in the connected case;
     * the offline panel, the button commands and the analytics event happen only when the adapter
     * holds nothing, so a filled list is never covered.
     */
    private fun checkNetWorkState(): Boolean {
        if (!ConnectivityUtils.isConnected(context)) {
            if (emptyPage()) {
                ViewAnimUtils.fadeIn(requireView().findViewById(R.id.turnInternet))
                requireView().findViewById<TextView>(R.id.tv_turn_internet)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            NetworkSettings.openNetworkSettings(activity)
                        }
                    })
                MusicActivity.ShowShootButtonCommand(false).onEvent()
                HashtagActivity.ShowShootButtonCommand(false).onEvent()
                WelvilorAnalyticsLogger.logNoConnectionPageShow(PageNameResolver.toPageName(getType()))
            }
            return false
        } else {
            hideTurnInternet()
            return true
        }
    }

    /**
     * True when there is no adapter or it holds no items.
     */
    private fun emptyPage(): Boolean {
        val adaptedItems = adapter?.items
        return adaptedItems == null || adaptedItems.isEmpty()
    }

    private fun hideTurnInternet() {
        val view = requireView()
        val internetView = view.findViewById<LinearLayout>(R.id.turnInternet)
        // Acts only while the panel is visible, so repeated calls do not resend the shoot-button
        // commands.
        if (internetView.visibility != View.GONE) {
            ViewAnimUtils.fadeOutAll(requireView().findViewById(R.id.turnInternet))
            MusicActivity.ShowShootButtonCommand(true).onEvent()
            HashtagActivity.ShowShootButtonCommand(true).onEvent()
        }
    }

    /**
     * onLoadMore passes true, which appends the next page, and onRefresh passes false, which
     * replaces the list. A call made while isLoading is set is dropped, so only one request runs
     * at a time.
     */
    private fun loadData(loadMore: Boolean) {
        if (isLoading) {
            return
        }
        isLoading = true
        if (!loadMore) {
            // With the cursor cleared, a failed refresh makes onError switch load-on-scroll off,
            // since next is then empty.
            next = ""
        }
        feedManager?.onResult(loadMore, object : FeedListResultHandler() {
            override fun onError(errorCode: Int, errorMessage: String?) {
                // The result may arrive after the activity is gone, so the view work below is
                // skipped.
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                val adaptedItems = adapter?.items
                // An error with nothing on screen reveals empty_layout and sends
                // UpdateAudioCommand(-1, null); an error with items shown keeps them and hides the
                // empty layout.
                if (adaptedItems == null || adaptedItems.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility =
                        View.VISIBLE
                    MusicActivity.UpdateAudioCommand(-1, null).onEvent()
                    WelvilorAnalyticsLogger.logLoadFailedShow(
                        PageNameResolver.toPageName(getType()),
                        errorMessage
                    )
                } else {
                    requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility =
                        View.GONE
                }
                isLoading = false
                feedRecyclerView?.stopRefreshing()
                feedRecyclerView?.setLoadOnScroll(!TextUtils.isEmpty(next))
                feedRecyclerView?.showLoadMoreFooter(false)
                // Runs after the flags are reset, so an offline failure on an empty page also
                // shows the network panel.
                checkNetWorkState()
            }

            override fun onSuccess(data: FeedList?) {
                showFeedList(data)
            }

            fun showFeedList(feedList: FeedList?) {
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                isLoading = false
                feedRecyclerView?.stopRefreshing()
                // Follows the new page's cursor: a null result or a null or empty next both switch
                // load-on-scroll off.
                feedRecyclerView?.setLoadOnScroll(!TextUtils.isEmpty(feedList?.next))

                this@BaseFeedListFragment.feedList = feedList
                // A null result stops the spinner but leaves the list and next untouched; it is
                // logged only for a refresh.
                if (this@BaseFeedListFragment.feedList == null) {
                    if (!loadMore) {
                        WelvilorAnalyticsLogger.logLoadFailedShow(
                            PageNameResolver.toPageName(getType()),
                            "successNullList"
                        )
                    }
                    return
                }
                // The total and first feed go to MusicActivity only when total is above zero and
                // the page has at least one feed.
                if (this@BaseFeedListFragment.feedList!!.total.compareTo(0) > 0
                    && this@BaseFeedListFragment.feedList!!.feeds != null
                    && this@BaseFeedListFragment.feedList!!.feeds!!.size > 0
                ) {
                    MusicActivity.UpdateAudioCommand(
                        this@BaseFeedListFragment.feedList!!.total,
                        this@BaseFeedListFragment.feedList!!.feeds!![0]
                    ).onEvent()
                }
                hideTurnInternet()
                this@BaseFeedListFragment.next = this@BaseFeedListFragment.feedList?.next
                // In the append branch, currentItems is a copy of the adapter's list, so oldItems
                // stays the previous list. In the replace branch, oldItems is the previous list
                // and newItems is the fetched page.
                val oldItems = adapter?.items
                val newItems: List<FeedItem>? =
                    if (!loadMore) {
                        // A refresh returning no feeds returns before the adapter update, keeping
                        // the old items and leaving the load-more footer as it was; empty_layout
                        // appears only if there were no old items.
                        if (this@BaseFeedListFragment.feedList!!.feeds != null && this@BaseFeedListFragment.feedList!!.feeds!!.size != 0) {
                            requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility =
                                View.GONE
                            this@BaseFeedListFragment.feedList
                                ?.feeds
                        } else {
                            if (oldItems == null || oldItems.size == 0) {
                                requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility =
                                    View.VISIBLE
                                WelvilorAnalyticsLogger.logLoadFailedShow(
                                    PageNameResolver.toPageName(getType()),
                                    "successEmptyList"
                                )
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility =
                                    View.GONE
                            }
                            return
                        }
                    } else {
                        // Loading more appends the new page to a copy of the adapter's current items
                        val currentItems = (adapter?.items as MutableList<FeedItem>?)?.toMutableList()
                        // orEmpty lets a page with null feeds append nothing. For example 30 shown
                        // items plus a 15-item page give 45, the first 30 unchanged, so DiffUtil
                        // reports 15 insertions at the end.
                        currentItems?.addAll(this@BaseFeedListFragment.feedList!!.feeds.orEmpty())
                        currentItems
                    }

                // newItems is null only when there is no adapter in the append branch.
                if (newItems != null) {
                    feedItems = ArrayList(newItems)
                    // The adapter must already hold the new list when DiffUtil's position updates
                    // reach it; moves are not detected, so reorders show as removals and
                    // insertions.
                    adapter?.setItems(newItems)
                    val diffResult = DiffUtil.calculateDiff(
                        FeedDiffCallback(oldItems, newItems), false
                    )
                    diffResult.dispatchUpdatesTo(adapter!!)
                }
                // Shown after every applied page, whether it replaced or extended the list.
                feedRecyclerView?.showLoadMoreFooter(true)
            }
        })
    }

    /**
     * This is delivered on the main thread while the fragment is registered, from onViewCreated to
     * onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ItemClickCommand) {
        // The command runs against this fragment, and execute itself checks whether the fragment's
        // type matches.
        command.execute(this)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_like_base, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        networkMonitor = NetworkStateWatcher(BaseApp.getAppContext(), object : NetworkStateWatcher.Callback {
            override fun onNetworkChanged(
                oldState: Pair<Int, Boolean>?, newState: Pair<Int, Boolean>?
            ) {
                // When the network returns while the page is empty, the panel is hidden, the shoot
                // buttons are re-enabled and the list is refreshed the same way onViewCreated
                // starts its first load.
                if (NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext())
                    && emptyPage()
                ) {
                    ViewAnimUtils.fadeOutAll(requireView().findViewById(R.id.turnInternet))
                    MusicActivity.ShowShootButtonCommand(true).onEvent()
                    HashtagActivity.ShowShootButtonCommand(true).onEvent()
                    feedRecyclerView?.startRefreshing()
                }
            }
        })
        networkMonitor!!.register()

        initView(view)

        // Built after initView and with getType()!!, so a subclass returning a null type fails
        // here; next is a fragment field and keeps its value if the view is recreated.
        feedManager = FeedLoader(getQueryId(), getType()!!, this@BaseFeedListFragment.next!!)
        feedRecyclerView?.startRefreshing()
    }

    /**
     * Compared with ItemClickCommand's fromType and turned into the page name for analytics.
     */
    protected abstract fun getType(): Int?
    protected abstract fun getQueryId(): String?
    override fun onDestroyView() {
        super.onDestroyView()

        // The watcher and the subscription made in onViewCreated are released with the view, not in
        // onDestroy, so a recreated view registers them again.
        networkMonitor?.release()
        EventBus.getDefault().unregister(this)
    }

    fun initView(view: View) {
        feedRecyclerView = view.findViewById(R.id.list)
        // Starts empty, so emptyPage is true until the first page arrives.
        adapter = MultiTypeAdapter(ArrayList<Any?>())
        // Three columns; the grid never scrolls vertically on its own.
        layoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun onLayoutChildren(
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State
            ) {
                // An IndexOutOfBoundsException during layout is logged and dropped, so that layout
                // pass ends without crashing.
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (ioobe: IndexOutOfBoundsException) {
                    Logger.error("TAG", "meet a IOOBE in RecyclerView")
                }
            }
        }
        feedRecyclerView?.setLayoutManager(layoutManager)
        feedRecyclerView?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
        initRecycleViewLayout(feedRecyclerView)
        // Subclasses register their item binders before the adapter is attached to the list.
        initAdapter(adapter)
        feedRecyclerView?.setAdapter(adapter)
        initNoData()
        feedRecyclerView?.setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onLoadMore() {
                // The flag is checked here as well as in loadData, so a busy loader ignores scroll
                // and pull events.
                if (!isLoading) {
                    loadData(true)
                }
            }

            override fun onRefresh() {
                if (!isLoading) {
                    loadData(false)
                }
            }
        })
    }

    protected abstract fun initAdapter(multiTypeAdapter: MultiTypeAdapter?)
    protected abstract fun initNoData()

    /**
     * Optional hook for subclasses to adjust the list; the default does nothing.
     */
    protected open fun initRecycleViewLayout(
        recyclerView: MxRecyclerView?
    ) {
    }

    /**
     * Carries a clicked position and source type: onEvent hands it to EventBusRegistry, the Event
     * subscriber passes it to each registered fragment, and only the fragment whose getType equals
     * fromType acts on it.
     */
    class ItemClickCommand(private val position: Int?, private val fromType: Int?) :
        TypedEventReceiver<BaseFeedListFragment> {

        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(context: BaseFeedListFragment) {
            if (fromType == context.getType()) {
                // A copy, so the detail screen holds a list that later reloads of this fragment do
                // not change.
                val feedList = ArrayList<FeedItem>(context.feedItems)
                // position!! throws on a null position; the click is logged only for an index
                // inside the list, e.g. position 5 with 3 items skips the log.
                if (position!! >= 0 && position < feedList.size) {
                    // A null entry at that index ends the command without opening the detail
                    // screen.
                    val feedItem = feedList[position] ?: return
                    WelvilorAnalyticsLogger.logItemClicked(
                        feedItem, position, fromType!!,
                        context.fromStack
                    )
                }
                // Passes the fragment's current cursor and its query id as the publisher along
                // with the position and source type.
                val detailParams =
                    DetailParams.newBuilder().setPosition(position).setNext(context.next)
                        .setPublisher(context.getQueryId()).setFromType(fromType!!).build()
                DetailActivity.startWithFeed(
                    context.activity,
                    feedList,
                    detailParams,
                    0,
                    context.fromStack
                )
            }
        }
    }
}
