/*
 * Shows a feed of one optional banner list followed by feed cards in a paged MultiTypeAdapter
 * list, fetched through CardManager with a "next" cursor. onActivityCreated sets up the toolbar
 * and views and then starts the first refresh. After that, the recycler's refresh and load-more
 * actions and the network callback drive loadData again. Each result either replaces the whole
 * list or appends cards, and the isLoading flag blocks overlapping requests. ScrollListener adds
 * up vertical scroll to show or hide the back-to-top button. When scrolling stops, trackItems
 * compares the visible range with the range it stored last time, so that only newly shown
 * FeedCards are logged.
 */
package com.mx.welvilor.fragment

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mx.welvilor.BaseApp
import com.mx.welvilor.activity.SearchContentsActivity
import com.mx.welvilor.binder.BannerCardItemBinder
import com.mx.welvilor.binder.FeedCardItemBinder
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.http.CardManager
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.BannerList
import com.mx.welvilor.module.DiscoverBean
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.DialogLifecycleObserver
import com.mx.welvilor.utils.ElapsedTimer
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ViewAnimUtils
import com.mx.welvilor.view.BackToTopView
import com.mx.welvilor.view.DimensionPaddingHelper

import com.next.innovation.takatak.lite.R

import me.drakeet.multitype.MultiTypeAdapter

class DiscoverFragment: FromStackFragment() {

    /**
     * Created in initAdapter. On load-more its items list is cast to ArrayList and changed in
     * place, so that list must stay mutable.
     */
    private var adapter: MultiTypeAdapter? = null
    private var recyclerManager: LinearLayoutManager? = null

    /**
     * Set true when a request starts and back to false in either callback once the activity is
     * confirmed alive. While it is true, any further loadData call returns at once, so a refresh
     * asked for during a load-more is dropped.
     */
    private var isLoading: Boolean = false
    private var discoverBean: DiscoverBean? = null

    private var mCardManager: CardManager? = null

    private var fromStack: FromStack? = null
    private var networkMonitor: NetworkStateWatcher? = null
    private var bannerBinder: BannerCardItemBinder? = null

    /**
     * Running sum of dy values since the last reset. ScrollListener compares it with the screen
     * height, and goTop resets it.
     */
    private var totalScrollVertical: Int = 0
    private var scrollListener: ScrollListener? = null

    /**
     * Together with lastPosition, holds the visible range seen by the previous trackItems call, so
     * incremental tracking can log only the positions that are new.
     */
    private var firstPosition: Int = 0
    private var lastPosition: Int = 0
    /**
     * Paging cursor from the last successful response. A refresh clears it, and an error restores
     * the value it had before the request.
     */
    private var mNext: String? = ""

    /**
     * On a network change, if the network is available and the list has no items, hides the
     * no-connection view and restarts the recycler's refresh.
     */
    private var networkListener : NetworkStateWatcher.Callback = object : NetworkStateWatcher.Callback {
        override fun onNetworkChanged(
            networkTypeAndVersion: Pair<Int, Boolean>?,
            notConnActiveTypeAndVersion: Pair<Int, Boolean>?
        ) {
            if (NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext())) {
                if (adapter != null) {
                    if (adapter!!.itemCount <= 0) {
                        // The view is null once it has been destroyed, and the callback then does
                        // nothing.
                        val root = view ?: return
                       ViewAnimUtils.fadeOutAll(root.findViewById(R.id.turnInternet))
                        root.findViewById<MxRecyclerView>(R.id.recycler_view)
                            .startRefreshing()
                    }
                }
            }
        }
    }

    private fun goTop() {
        // Returns when there is no view or recycler, or when the recycler has no children.
        view?.findViewById<MxRecyclerView>(R.id.recycler_view)?:return
        if (requireView().findViewById<MxRecyclerView>(R.id.recycler_view).childCount <= 0) return

        var layoutManager = requireView().findViewById<MxRecyclerView>(R.id.recycler_view)?.layoutManager
        if (layoutManager == null) return
        if (layoutManager is LinearLayoutManager) {
            // With more than two items it first jumps to position 2, so the smooth scroll to 0
            // only animates a couple of rows. For example, from position 40 of 50 it jumps to 2
            // and then animates up to 0.
            if (layoutManager.itemCount>2){
                requireView().findViewById<MxRecyclerView>(R.id.recycler_view).scrollToPosition(2)
            }
        }
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
        requireView().findViewById<BackToTopView>(R.id.back_to_top).visibility = View.GONE
        // The list is headed for the top, so the scroll total starts over from 0 and the button
        // stays hidden until another screen's worth of scrolling.
        scrollListener?.reCalculate()
    }

    /**
     * The banner binder is kept in a field so onPause and onResume can turn its rotation off and
     * on. Both binders take fromStack, so this must run after initView has set it.
     */
    private fun initAdapter() {
        adapter = MultiTypeAdapter()
        bannerBinder = BannerCardItemBinder(this, getType(), fromStack)
        adapter!!.register(BannerList::class.java, bannerBinder!!)

        adapter!!.register(FeedCard::class.java, FeedCardItemBinder(requireActivity(), getType(), fromStack))
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initRecycleViewLayout() {
        recyclerManager = LinearLayoutManager(context)
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).layoutManager = recyclerManager
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view)
            .addItemDecoration(DimensionPaddingHelper.createTopPadding(requireContext()))
        // initView calls this before initAdapter, so adapter is still null here, and initAdapter
        // assigns the real one afterwards.
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onLoadMore() {
                // The refresh indicator is stopped before the next page is requested with isLoad
                // set to true.
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.stopRefreshing()
                loadData(true)
            }

            override fun onRefresh() {
                loadData(false)
            }
        })
        // Kept in a field so goTop can call reCalculate on it.
        scrollListener = ScrollListener(requireContext())
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).addOnScrollListener(
            scrollListener!!
        )
        // Puts the list into its refreshing state while the first loadData(false) from
        // onActivityCreated is running.
        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).startRefreshing()
    }

    private fun initToolbar() {
        // On high-resolution devices the toolbar's top margin comes from
        // ScreenUtils2.getStatusBarHeight, which is passed 24dp in pixels; on other devices
        // the margin is 0.
        val param = requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
        if (ScreenUtils2.isHighResolutionDevice()) {
            param.topMargin = ScreenUtils2.getStatusBarHeight(BaseApp.getAppContext(), ScreenUtils2.dpToPx(24f))

        } else {
            param.topMargin = 0

        }
        requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams = param
    }

    private fun initView() {
        // Builds the card manager, pushes the discover entry onto the from stack, and registers
        // the network watcher, which onDestroyView releases. It then sets up the list and the
        // click handlers.
        mCardManager = CardManager(mNext!!)
        fromStack = getFromStack().newAndPush(FromFactory.discover())
        networkMonitor = NetworkStateWatcher(activity, networkListener)
        networkMonitor!!.register()
        initRecycleViewLayout()
        initAdapter()
        requireView().findViewById<BackToTopView>(R.id.back_to_top).setOnClickListener { goTop() }
        requireView().findViewById<BackToTopView>(R.id.back_to_top).visibility = View.GONE
        // The search field opens SearchContentsActivity with this fragment's from stack and logs a
        // search-viewed event.
        requireView().findViewById<AppCompatTextView>(R.id.tv_search).setOnClickListener {
            SearchContentsActivity.start(requireActivity(), fromStack)
            WelvilorAnalyticsLogger.logSearchViewed(fromStack)
        }
    }

    /**
     * isLoad true fetches the next page and appends its cards; false refreshes and replaces the
     * list. prevNext is saved so that onError can put the cursor back.
     */
    private fun loadData(isLoad: Boolean) {
        if (isLoading) return
        isLoading = true
        val prevNext = mNext
        if (!isLoad) {
            mNext = ""
        }
        mCardManager?.onResult(isLoad, object : BaseResultHandler<DiscoverBean>() {
            override fun onSuccess(newCardList: DiscoverBean?) {
                // Both callbacks return before touching views or state if the activity is no
                // longer alive.
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                isLoading = false
                if (newCardList == null) {
                    return
                }
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.stopRefreshing()
                // Load-on-scroll stays enabled only while the response carries a non-empty next
                // cursor.
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.setLoadOnScroll(!newCardList.next.isNullOrEmpty())
                discoverBean = newCardList
                Logger.debug("DiscoverFragment", discoverBean?.toString())
                if (discoverBean == null) {
                    return
                }
                mNext = newCardList.next

                var items: ArrayList<Any?>? = null
                if (isLoad) {
                    // The adapter's own list is changed in place, so after addAll its size already
                    // includes the new cards.
                    items = adapter?.items as ArrayList<Any?>?
                    items?.addAll(newCardList.cards)
                } else {
                    // A refresh builds a new list: the banner list first, only when it has
                    // resources, then any cards.
                    items = arrayListOf<Any?>().apply {

                        newCardList.banners?.let {
                            if (!newCardList.banners!!.resources.isNullOrEmpty()) {
                                add(0, newCardList.banners)
                            }
                        }

                        newCardList.cards?.let {
                            if (it.isNotEmpty())
                                addAll(it)
                        }
                    }

                }

                // An empty refresh result leaves the old items on screen instead of clearing them.
                if (!isLoad) {
                    items?.let {
                        if (it.isNotEmpty()) {
                            adapter?.items = it
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.showLoadMoreFooter(true)

                } else {
                    items?.let {
                        if (newCardList.cards != null && newCardList.cards.isNotEmpty()) {
                            // The start is worked out after the append. For example, 20 old items
                            // plus 10 new cards gives a size of 30, so the start is 30 - 10 = 20
                            // and rows 20 to 29 are reported as inserted.
                            val startPosition = adapter?.items?.size!! - newCardList.cards.size
                            adapter?.items = it
                            adapter?.notifyItemRangeInserted(
                                startPosition, newCardList.cards.size
                            )
                        }
                    }
                    view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.showLoadMoreFooter(true)
                }

                if (!isLoad) {
                    // Waits 200 ms so the layout manager has laid out the new rows before their
                    // visible positions are read, then logs the whole visible range.
                    requireView().findViewById<MxRecyclerView>(R.id.recycler_view).postDelayed(
                        { trackItems(false) },
                        200
                    )
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                isLoading = false
                Logger.debug("DiscoverFragment", "onFailed")
                // Restores the old cursor, so a failed refresh does not lose the paging position,
                // and load-on-scroll follows whether a cursor remains.
                mNext = prevNext
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.stopRefreshing()
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.setLoadOnScroll(mNext.isNullOrEmpty().not())
                view?.findViewById<MxRecyclerView>(R.id.recycler_view)?.showLoadMoreFooter(false)
                // When offline with an empty list, shows the no-connection view with a link to
                // network settings. Otherwise, a failed refresh with an empty list hides the
                // recycler and logs the failure.
                if (!ConnectivityUtils.isConnected(activity) && isAdapterEmpty()) {
                   ViewAnimUtils.fadeIn(requireView().findViewById(R.id.turnInternet))
                    requireView().findViewById<TextView>(R.id.tv_turn_internet).setOnClickListener {
                        NetworkSettings.openNetworkSettings(activity)
                    }
                    WelvilorAnalyticsLogger.logNoConnectionPageShow("Discover")
                } else {
                    if (!isLoad && isAdapterEmpty()) {
                        requireView().findViewById<MxRecyclerView>(R.id.recycler_view).visibility = View.GONE
                        WelvilorAnalyticsLogger.logLoadFailedShow("Discover", message)
                    }
                }
            }

            private fun isAdapterEmpty(): Boolean {
                // A missing adapter counts as empty.
                return (adapter?.itemCount ?: 0) <= 0
            }
        })
    }

    /**
     * An inner class because it updates the fragment's totalScrollVertical and calls trackItems
     * and view lookups on the fragment.
     */
    inner class ScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {

        private var screenHeight = 0

        init {
            init()
        }


        private fun init() {
            val displayMetrics = context.resources.displayMetrics
            // Screen height in pixels, used as the scroll distance past which the back-to-top
            // button appears.
            screenHeight = displayMetrics.heightPixels
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            totalScrollVertical += dy
            // A negative total is reset to 0, so scrolling up past the point where counting
            // started cannot push the threshold further away.
            if (totalScrollVertical < 0) {
                reCalculate()
            }
            if (totalScrollVertical > screenHeight) {
                if (view?.findViewById<BackToTopView>(R.id.back_to_top)?.visibility != View.VISIBLE) {
                    // The button appears after 100 ms. Visibility is checked again when the
                    // delayed action runs, because each scroll event past the threshold may post
                    // another action.
                    view?.findViewById<BackToTopView>(R.id.back_to_top)?.postDelayed({
                        if (view?.findViewById<BackToTopView>(R.id.back_to_top)?.visibility != View.VISIBLE) {
                            view?.findViewById<BackToTopView>(R.id.back_to_top)?.visibility = View.VISIBLE
                        }
                    }, 100)
                }
            } else {
                if (view?.findViewById<BackToTopView>(R.id.back_to_top)?.visibility != View.GONE) {
                    view?.findViewById<BackToTopView>(R.id.back_to_top)?.visibility = View.GONE
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Each time scrolling stops, only the positions not seen in the previous range are
                // logged.
                trackItems(true)
            }
        }

        fun reCalculate() {
            totalScrollVertical = 0
        }
    }

    /**
     * Worked cases with increment set to true: previous 3..7 and now 5..10 logs 8..10; previous
     * 3..7 and now 12..15 logs 12..15; previous 5..10 and now 2..6 logs 2..4. With increment
     * false, the whole visible range is logged.
     */
    private fun trackItems(increment: Boolean) {
        // When the fragment is not added or not visible, nothing is logged and the stored range
        // stays unchanged.
        if (!isAdded || !isVisible) return
        val layoutManager = recyclerManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // The layout manager reports -1 when no row is laid out. In that case the stored range is
        // not overwritten.
        if (first >= 0 && last >= 0) {
            Logger.debug("DiscoverFragment", "trackItemsPos=$first,$last")

            val prevFirst = firstPosition
            val prevLast = lastPosition

            firstPosition = first
            lastPosition = last

            if (!increment) {
                Logger.debug("DiscoverFragment", "trackItems0")
                trackRangeItems(first, last)
            } else {
                if (last > prevLast) {
                    if (first > prevLast) {
                        Logger.debug("DiscoverFragment", "trackItems1")
                        // total new display items
                        trackRangeItems(first, last)
                    } else {
                        Logger.debug("DiscoverFragment", "trackItems2")
                        // display new part
                        trackRangeItems(prevLast + 1, last)
                    }
                } else if (first < prevFirst) {
                    if (last < prevFirst) {
                        Logger.debug("DiscoverFragment", "trackItems3")
                        // total new display items
                        trackRangeItems(first, last)
                    } else {
                        Logger.debug("DiscoverFragment", "trackItems4")
                        trackRangeItems(first, prevFirst - 1)
                    }
                }
            }
            Logger.debug("DiscoverFragment", "first=$firstPosition,last=$lastPosition")
        }
    }


    /**
     * Skips indices outside the adapter's list and items that are not FeedCards, so the banner
     * list is never logged as a card view.
     */
    private fun trackRangeItems(first: Int, last: Int) {
        if (first > last) return
        for (i in first..last) {
            val items = adapter!!.items
            if (i >= items.size || i < 0) continue
            val obj = items[i]
            if (obj is FeedCard) {
                WelvilorAnalyticsLogger.logCardsViewed(obj, getType(), fromStack)
                Logger.debug("DiscoverFragment", "trackItemsRange=$i")
            }
        }
    }

    /**
     * Stops banner rotation and logs the screen view with the time from the "Discover" timer,
     * which onResume starts again.
     */
    override fun onPause() {
        super.onPause()
        bannerBinder?.setBannerCanTurn(false)
        WelvilorAnalyticsLogger.logScreenViewed("Discover", ElapsedTimer.getTimer("Discover").stop())
    }

    override fun onResume() {
        super.onResume()
        bannerBinder?.setBannerCanTurn(true)
        ElapsedTimer.getTimer("Discover").start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)

    }

    /**
     * initView must run before loadData. Otherwise mCardManager is null, the request is skipped,
     * and isLoading stays true, blocking every later load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar()
        initView()
        loadData(false)
        lifecycle.addObserver(DialogLifecycleObserver(activity, childFragmentManager, getFromStack(), ""))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the watcher that initView registered.
        networkMonitor?.release()
    }

    companion object {
        /**
         * Passed to both binders and to card-view logging through getType.
         */
        private const val TYPE = 2;
    }

    private fun getType(): Int {
        return TYPE
    }


}
