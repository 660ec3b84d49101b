/*
 * Shows a two-column grid of nearby feeds for the user's location, with pull-to-refresh, paging,
 * no-data and no-network placeholders, and logging of visible items. A location can come from the
 * permission flow in LocationUtil, from the city page through LocationEvent, or from the
 * default-city button. Each of these writes into the UserLocationViewModel LiveData, whose
 * observer showLocation updates the header and calls loadData(false). loadData drives FeedLoader
 * with that location and the next cursor, and handleOnSuccess merges results into feeds and the
 * adapter and stores the new cursor. The requesting flag lets one request run at a time. EventBus
 * delivery works only between register in onViewCreated and unregister in onDestroyView.
 */
package com.mx.welvilor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mx.welvilor.activity.CityLocationActivity
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.HomeActivity
import com.mx.welvilor.adapter.expand.CenterSmoothScroller
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.FeedListResultHandler
import com.mx.welvilor.api.FeedLoader
import com.mx.welvilor.binder.NearByItemBinder
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.event.LoadMoreFeedsEvent
import com.mx.welvilor.event.LocationEvent
import com.mx.welvilor.event.PositionEvent
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.list.loadmore.LoadMoreState
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.location.UserLocationViewModel
import com.mx.welvilor.module.CityLocation
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.module.FeedTrackItem
import com.mx.welvilor.module.UserLocation
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.ItemDecorations
import com.mx.welvilor.utils.LocationUtil
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.PageNameResolver
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.TryDistrictLayout
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.fragment_near_by.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NearByFragment : FromStackFragment(), View.OnClickListener {

    /**
     * Visible range from the previous trackItems call, used so that scrolling logs only the
     * positions that have newly come into view.
     */
    private var firstPosition = 0
    private var lastPosition = 0

    companion object {
        /**
         * toolbarHeight becomes the top margin of the location header in onViewCreated, and
         * fromStack goes into the same argument bundle.
         */
        fun newInstance(toolbarHeight: Int, fromStack: FromStack?): NearByFragment {
            val fragment = NearByFragment()
            val bundle = Bundle()
            bundle.putInt("toolbarHeight", toolbarHeight)
            FromStack.putToBundle(bundle, fromStack)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Views that showLayout switches between, so that exactly one of them is VISIBLE. It starts
     * with the recycler view, and each placeholder is added the first time it is inflated.
     */
    private lateinit var layoutArr: MutableList<View>
    private var noDataLayout: TryDistrictLayout? = null
    private var noNetWorkLayout: View? = null

    /**
     * True while a FeedLoader request is running. loadData returns early while it is set, both
     * result callbacks clear it, and showLocation clears it after cancelling the loader.
     */
    private var requesting = false
    /**
     * Paging cursor. A refresh resets it from LocationUtil.getNearbyNext(), a successful result
     * replaces it with list.next, and it is passed on to the detail page.
     */
    private var next: String? = null
    /**
     * True when the last result had a non-empty next. A load-more without it only shows the footer
     * and sends no request.
     */
    private var hasNext = false

    /**
     * Set by showLocation before each location-driven reload. onError consumes it once and returns
     * without showing any placeholder or toast.
     */
    private var ipLocation = false

    private lateinit var feeds: ArrayList<FeedItem>
    private lateinit var adapter: MultiTypeAdapter

    private lateinit var locationViewModel: UserLocationViewModel

    private lateinit var feedManager: FeedLoader
    private var networkMonitor: NetworkStateWatcher? = null

    /**
     * Whether a permission grant should also open the city-change page; written on every
     * checkLocationPermission call.
     */
    private var openCityPageOnGrant = false

    /**
     * Set by the permanent-deny callback. It stops lazyLoad from locating automatically, and it
     * makes changeCity open the city page directly.
     */
    private var alwaysDenied = false

    private lateinit var nearByItemBinder: NearByItemBinder

    private var trackItemList: ArrayList<FeedTrackItem>? = null

    private var recyclerManager: GridLayoutManager? = null

    /**
     * Reported by trackCoordinate. It is 1 after a device location with coordinates or when the
     * device city is re-chosen, and 0 for the default city or a server or IP-derived city.
     */
    private var locationType = 0

    /**
     * Built by assembleCityBean and passed to the city page. diffLocationEvent overwrites its
     * fields only while isJumpToChange is still false.
     */
    private var currentCityBean: CityLocation.CurrentCityBean? = null

    /**
     * Becomes true the first time assembleCityBean runs; nothing in this class sets it back to
     * false.
     */
    private var isJumpToChange = false

    /**
     * Together with mobileLocation, this lets a later LocationEvent for the same city keep the
     * default-city label (defaultCity = 1).
     */
    private var isIpLocation = false

    private var mobileLocation = ""

    /**
     * Last address obtained from device location. Choosing that same city again on the city page
     * counts as the real position.
     */
    private var currentCity = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribers below receive detail-page feed, position and click events. The fragment is
        // registered in onViewCreated and unregistered in onDestroyView.
    }

    /**
     * initData must run first, because layoutArr and feedManager are used by every later loading
     * and layout path.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initViewModel()
        initRecycleViewLayout()
        initAdapter()
        updateBottomBar()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_near_by, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // getInt returns 0 for a missing key, so the 65dp fallback applies only when arguments
        // itself is null.
        val toolbarHeight = arguments?.getInt("toolbarHeight") ?: ScreenUtils2.dpToPx(65f)
        // Clones the current constraints, reconnects the header's top to the parent with the
        // toolbar height as margin, and applies the result back.
        val set = ConstraintSet()
        set.clone(root_cl)
        set.connect(
                location_cl.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                toolbarHeight
        )
        set.applyTo(root_cl)
    }

    private fun updateBottomBar() {
        val lp = swipe.layoutParams as ConstraintLayout.LayoutParams
        if (ScreenUtils2.isLowResolutionDevice()) {
            lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp56)
            // The layout params are reassigned after the change so that the new margin takes
            // effect.
            swipe.layoutParams = lp
        } else {
            lp.bottomMargin = 0
            swipe.layoutParams = lp
        }
    }

    private fun initViewModel() {
        locationViewModel = ViewModelProvider(
                this,
                ViewModelProvider.NewInstanceFactory()
        ).get(UserLocationViewModel::class.java)
        // If getLocation() returns null, no observer is attached and showLocation never runs from
        // LiveData. Binding to viewLifecycleOwner ties the observer to the view's lifetime.
        locationViewModel.getLocation()?.observe(viewLifecycleOwner, Observer<UserLocation> { location ->
            showLocation(location)
        })
    }

    /**
     * Inflates the ViewStub only once, wires its button and adds it to layoutArr. Every later call
     * returns the same view.
     */
    private fun getNoDataLayout(): View? {
        if (noDataLayout == null) {
            noDataLayout =
                    no_district_layout.inflate() as TryDistrictLayout
            noDataLayout?.listener {
                // 定位到默认城市
                val userLocation = UserLocation()
                val cityBean = AppConfig.getNearbyDefaultCity()
                userLocation.address = cityBean?.name ?: ""
                userLocation.setLatitude(cityBean?.lat ?: 0.0)
                userLocation.setLongitude(cityBean?.lng ?: 0.0)
                userLocation.defaultCity = if (userLocation.address.isNullOrEmpty()) 0 else 1
                if (!userLocation.address.isNullOrEmpty()) {
                    isIpLocation = true
                    mobileLocation = userLocation.address
                }
                locationType = 0
                nearByItemBinder.setPositionStatus(false)
                locationViewModel.getLocation()?.value = userLocation
            }
            layoutArr.add(noDataLayout!!)
        }
        return noDataLayout
    }

    private fun getNoNetWorkLayout(): View? {
        if (noNetWorkLayout == null) {
            noNetWorkLayout = no_network_layout.inflate()
            // A tap on the retry text goes to onClick, which calls noNetwork.
            noNetWorkLayout?.findViewById<View>(R.id.tv_no_network)?.setOnClickListener(this)
            layoutArr.add(noNetWorkLayout!!)
        }
        return noNetWorkLayout
    }

    private fun initAdapter() {
        adapter = MultiTypeAdapter()
        nearByItemBinder = NearByItemBinder()
        adapter.register(FeedItem::class.java, nearByItemBinder)
        nearby_recycler_view.adapter = adapter
    }

    private fun initData() {
        // Clicks are wrapped by ThrottledClickListener and then reach this fragment's onClick.
        location_change_tv.setOnClickListener(ThrottledClickListener(this))
        feeds = ArrayList()
        layoutArr = mutableListOf(nearby_recycler_view)
        // next is still null here; each later request passes the cursor through setLocationParam.
        feedManager = FeedLoader(getType(), next)
    }

    private fun initRecycleViewLayout() {
        nearby_recycler_view.apply {
            layoutManager = NoPredictiveGridLayoutManager(
                    this,
                    nearby_recycler_view.context, 2
            )
            recyclerManager = layoutManager as GridLayoutManager
            addItemDecoration(ItemDecorations.createCardDecoration())
        }
        nearby_recycler_view.setOnActionListener(object : MxRecyclerView.OnActionListener {

            override fun onLoadMore() {
                loadData(true)
            }

            override fun onRefresh() {
                loadData(false)
            }
        })
        // Visibility is logged only when scrolling stops, with loadMore = true, so only positions
        // that have newly appeared are reported.
        nearby_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackItems(true)
                }
            }
        })
    }

    override fun getFrom(): From {
        return FromFactory.nearby()
    }

    /**
     * For a refresh, the cursor is reset and the first page is requested. For a load-more without
     * hasNext, requesting is cleared, refreshing stops and the footer is shown, and no request is
     * sent.
     */
    fun loadData(loadMore: Boolean) {
        if (requesting || !ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        requesting = true

        if (!loadMore) {
            // diffLocationEvent calls saveNearbyNext() before it triggers a reload, and this line
            // reads that stored cursor back.
            next = LocationUtil.getNearbyNext()
        } else {
            nearby_recycler_view?.stopRefreshing()
        }
        if (loadMore && !hasNext) {
            requesting = false
            nearby_recycler_view?.apply {
                stopRefreshing()
                showLoadMoreFooter(true)
            }
            return
        }
        // The location may be null; the current next is passed together with it.
        feedManager.setLocationParam(locationViewModel.getLocation()?.value, next)

        feedManager.onResult(loadMore, object : FeedListResultHandler() {
            override fun onSuccess(result: FeedList?) {
                val list = result
                // HomeRefreshCommand is fired on success and on error, before the activity check.
                HomeActivity.HomeRefreshCommand().onEvent()
                requesting = false
                // The callback can arrive after the activity is gone, so no view is touched in
                // that case.
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                nearby_recycler_view.stopRefreshing()
                // A null result on refresh shows the no-data placeholder and logs the failure. A
                // null result on load-more changes nothing.
                if (list == null && !loadMore) {
                    showLayout(getNoDataLayout()!!)
                    // 埋点
                    WelvilorAnalyticsLogger.logLoadFailedShow(
                        PageNameResolver.toPageName(getType()),
                        "empty result")
                    return
                } else if (list == null) {
                    return
                }

                handleOnSuccess(loadMore, list)
            }

            override fun onError(code: Int, message: String) {
                HomeActivity.HomeRefreshCommand().onEvent()
                requesting = false
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                nearby_recycler_view.stopRefreshing()
                nearby_recycler_view.showLoadMoreFooter(true)
                // The first error after a location-driven reload is swallowed and the current
                // layout is left as it is.
                if (ipLocation) {
                    ipLocation = false
                    return
                }
                // Offline with an empty list shows the no-network view. A failed refresh with an
                // empty list shows no-data. Anything else keeps the current items and only shows a
                // toast.
                if (!ConnectivityUtils.isConnected(activity) && isFeedsEmpty()) {
                    showLayout(getNoNetWorkLayout()!!)
                    WelvilorAnalyticsLogger.logNoConnectionPageShow(
                        PageNameResolver.toPageName(getType()))
                } else if (!loadMore && isFeedsEmpty()) {
                    showLayout(getNoDataLayout()!!)
                    // 埋点
                    WelvilorAnalyticsLogger.logLoadFailedShow(
                        PageNameResolver.toPageName(getType()),
                        message)
                } else {
                    Toast.makeText(context, getString(R.string.load_error), Toast.LENGTH_SHORT)
                            .show()
                }
            }

            fun isFeedsEmpty(): Boolean {
                // Counts the adapter's items, so a trailing footer item also counts as content.
                return adapter.itemCount <= 0
            }
        })
    }

    private fun trackCoordinate() {
        // The header text and the view-model coordinates are used, and an empty string stands in
        // for any missing value.
        val addr = if (!location_tv.text.isNullOrEmpty()) {
            location_tv.text.toString()
        } else {
            ""
        }
        var latitude = locationViewModel.getLocation()?.value?.latitude
        var longitude = locationViewModel.getLocation()?.value?.longitude
        if (latitude == null) {
            latitude = ""
        }
        if (longitude == null) {
            longitude = ""
        }
        WelvilorAnalyticsLogger.logNearbyEmptyPageShown(locationType, addr, latitude, longitude)
    }

    /**
     * Example with loadMore = true: an old range of 0..3 and a new range of 2..7 logs 4..7; an old
     * range of 4..9 and a new range of 1..5 logs 1..3. A new range inside the old one logs
     * nothing. With loadMore = false the whole range is logged.
     */
    fun trackItems(loadMore: Boolean) {
        // A hidden fragment logs nothing and keeps its saved range unchanged.
        if (!isVisible)
            return
        val first: Int
        val last: Int
        val lm = recyclerManager
        first = lm?.findFirstVisibleItemPosition() ?: -1
        last = lm?.findLastVisibleItemPosition() ?: -1
        // A value of -1 means there is no layout manager or no visible item.
        if (first < 0 || last < 0) {
            return
        }

        val oldFirst = firstPosition
        val oldLast = lastPosition
        // The range is saved before branching, so the next call compares against it.
        firstPosition = first
        lastPosition = last
        if (!loadMore) {
            Logger.debug("NearByFragment", "trackItems0")
            trackRangeItems(first, last)
        } else if (last > oldLast) {
            if (first > oldLast) {
                Logger.debug("NearByFragment", "trackItems1")
                trackRangeItems(first, last)
            } else {
                Logger.debug("NearByFragment", "trackItems2")
                trackRangeItems(oldLast + 1, last)
            }
        } else if (first < oldFirst) {
            if (last < oldFirst) {
                Logger.debug("NearByFragment", "trackItems3")
                trackRangeItems(first, last)
            } else {
                Logger.debug("NearByFragment", "trackItems4")
                trackRangeItems(first, oldFirst - 1)
            }
        }
        Logger.debug("NearByFragment", "trackItemsFirst=" + firstPosition + ",last=" + lastPosition)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_no_network -> {
                noNetwork()
            }
            R.id.location_change_tv -> {
                changeCity()
            }
        }

    }

    private fun changeCity() {
        context?.let {
            // Without permission, the permission is requested with openCityPage=true, so granting it
            // opens the city page. Once permission has been permanently denied, the click goes
            // straight to the city page.
            if (!LocationUtil.hasLocationPermission(it) && !alwaysDenied) {
                checkLocationPermission(true)
            } else {
                jumpToChangePage()
            }
        }
        WelvilorAnalyticsLogger.logLocationChange()
    }

    private fun jumpToChangePage() {
        val activity = activity ?: return
        var location = locationViewModel.getLocation()?.value
        // Without a location, an empty UserLocation is sent, with the header text as its address.
        location = location ?: UserLocation()
        if (location.address.isNullOrEmpty())
            location.address = location_tv.text.toString()
        CityLocationActivity.start(activity, location, currentCityBean, isJumpToChange, getFromStack())
    }

    private fun noNetwork() {
        val context = context ?: return
        if (!ConnectivityUtils.isConnected(context)) {
            NetworkSettings.openNetworkSettings(context)

            // The watcher is created once and reused. Its callback reloads when a connection
            // returns, and onDestroyView releases it.
            networkMonitor =
                    networkMonitor ?: NetworkStateWatcher(
                            context,
                            LocationPermissionCallback(context, this)
                    )
            networkMonitor?.register()
        } else {
            loadData(false)
        }
    }

    /**
     * Shared by the permission request and the location fetch, and disconnected in onDestroyView.
     */
    private val locationUtil = LocationUtil()

    /**
     * Makes lazyLoad do its work at most once per instance; it is cleared before the activity
     * check.
     */
    private var autoLocation = true

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    private fun lazyLoad() {
        if (!autoLocation || (autoLocation && alwaysDenied)) {
            return
        }
        autoLocation = false
        val activity = activity ?: return

        // The refresh indicator starts in both cases. Without permission, permission is requested
        // first; with it, the location is fetched directly.
        if (!LocationUtil.hasLocationPermission(activity)) {
            nearby_recycler_view.startRefreshing()
            checkLocationPermission(false)
        } else {
            nearby_recycler_view.startRefreshing()
            locationUtil.getLocationInfos(activity) { location, _ ->
                buildLocation(location)
            }
        }
    }

    private fun checkLocationPermission(openCityPage: Boolean) {
        // openCityPage records whether a grant should also open the city-change page.
        openCityPageOnGrant = openCityPage
        // The result goes through buildLocation; isDenied is not read here.
        locationUtil.locationPermission(this) { userLocation, isDenied ->
            buildLocation(userLocation)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // networkMonitor stays null unless the no-network retry has been tapped while offline.
        networkMonitor?.release()
        locationUtil.disconnect()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun detailFeedsEvent(event: LoadMoreFeedsEvent) {
        // Feeds loaded on the detail page are merged like a normal result, so this list stays
        // aligned with the detail page.
        handleOnSuccess(event.getLoadMore(), event.getFeeds())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun detailPositionEvent(event: PositionEvent) {
        // Negative positions are clamped to 0 before scrolling to the item reported by the detail
        // page.
        val pos = if (event.getPos() < 0) 0 else event.getPos()
        val smoothScroller = CenterSmoothScroller(nearby_recycler_view.context)
        smoothScroller.targetPosition = pos
        nearby_recycler_view.layoutManager!!.startSmoothScroll(smoothScroller)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun diffLocationEvent(event: LocationEvent) {
        // Until a device or server city has been assembled, the bean follows whatever city was
        // chosen.
        if (!isJumpToChange) {
            currentCityBean?.let {
                it.city = event.getLocation().address
                it.lat = event.getLocation().latitude
                it.lng = event.getLocation().longitude
            }
        }

        // Example: if currentCity and the event address are both "X", then defaultCity is 0 and
        // locationType is 1. A match with the IP city gives defaultCity 1 and locationType 0.
        // Otherwise the position status is true only for the placeholder text, and locationType is
        // left unchanged.
        if (currentCity.isNotEmpty() && currentCity == event.getLocation().address) {
            event.getLocation().defaultCity = 0
            nearByItemBinder.setPositionStatus(true)
            locationType = 1
        } else if (mobileLocation.isNotEmpty() && isIpLocation && mobileLocation == event.getLocation().address){
            event.getLocation().defaultCity = 1
            nearByItemBinder.setPositionStatus(true)
            locationType = 0
        } else {
            event.getLocation().defaultCity = 0
            nearByItemBinder.setPositionStatus(event.getLocation().address == "current position")
        }

        // The cursor is stored before the LiveData update triggers showLocation and
        // loadData(false), which reads it back with getNearbyNext.
        LocationUtil.saveNearbyNext()
        locationViewModel.getLocation()?.value = event.getLocation()
        nearby_recycler_view.scrollToPosition(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(command: ItemClickCommand) {
        // Runs the clicked item's command against this fragment on the main thread.
        command.execute(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LocationUtil.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val activity = activity ?: return
        // On a grant, it optionally opens the city page, logs the coordinates and applies the
        // location. On a denial, it redraws the adapter. The final lambda handles a permanent
        // denial.
        locationUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, activity, getFromStack(), { location, isDenied ->
            if (isDenied) {
                adapter.notifyDataSetChanged()
            } else {
                if (openCityPageOnGrant) {
                    jumpToChangePage()
                }
                postLocation(location)
                buildLocation(location)
            }
        }) {
            alwaysDenied = true
        }
    }

    private fun postLocation(location: UserLocation) {
        val latitude: String = location.latitude
        val longitude: String = location.longitude
        val address = location.address
        WelvilorAnalyticsLogger.logNearbyLocateCoordinates(
            latitude, longitude, address ?: "")
    }

    /**
     * Always sets the binder's position status. An address sets currentCity and a non-IP city
     * bean. Only a non-empty coordinate sets locationType to 1 and publishes to LiveData, which
     * reloads; without coordinates, no reload starts.
     */
    private fun buildLocation(location: UserLocation) {
        nearByItemBinder.setPositionStatus(true)
        if (!location.address.isNullOrEmpty()) {
            currentCity = location.address
            assembleCityBean(location.address, false, location)
        }

        if (location.coordinate().isNotEmpty()) {
            locationType = 1
            locationViewModel.getLocation()?.value = location
        }
    }

    /**
     * Updates the header, using "current position" when there is no address. It returns without
     * loading when there are neither coordinates nor an address; otherwise it resets paging,
     * cancels any pending request and reloads from the start.
     */
    private fun showLocation(location: UserLocation) {
        location_tv.text =
            if (!location.address.isNullOrEmpty()) location.address else "current position"
        location_default_tv.visibility =
            if (location.defaultCity == 1) View.VISIBLE else View.INVISIBLE
        showLayout(nearby_recycler_view)

        if (location.coordinate().isEmpty() && location_tv.text == "current position") {
            return
        }

        // requesting is cleared so that loadData is not blocked by the request being cancelled.
        requesting = false
        hasNext = false
        ipLocation = true
        feedManager.cancel()


        loadData(false)
    }

    /**
     * Views not yet inflated are not in layoutArr and so stay as they are. Showing no-data also
     * logs the coordinates.
     */
    private fun showLayout(view: View) {
        for (v in layoutArr) {
            v.visibility = if (v === view) View.VISIBLE else View.GONE
        }
        if (view === noDataLayout) {
            // 获取位置信息，上报
            trackCoordinate()
        }
    }

    /**
     * Null coordinates become empty strings. Calling this also sets isJumpToChange to true.
     */
    private fun assembleCityBean(city: String, isIp: Boolean, location: UserLocation?) {
        isJumpToChange = true
        isIpLocation = isIp
        var lat = location?.latitude
        var lng = location?.longitude
        if (lat == null) {
            lat = ""
        }
        if (lng == null) {
            lng = ""
        }
        currentCityBean = CityLocation.CurrentCityBean(city, lat, lng)
    }

    /**
     * onEvent posts the command through EventBusRegistry, and the fragment's event subscriber then
     * calls execute with itself.
     */
    class ItemClickCommand(private val position: Int) : TypedEventReceiver<NearByFragment> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(fragment: NearByFragment) {
            if (fragment.feeds.isEmpty()) {
                return
            }

            // The detail page gets a copy of feeds, with any trailing LoadMoreState removed, so
            // that positions match the grid.
            var feeds =
                    ArrayList<FeedItem>(fragment.feeds)

            if (fragment.feeds.last() is LoadMoreState) {
                @Suppress("UNCHECKED_CAST")
                feeds = ArrayList<FeedItem>(feeds.slice(0 until fragment.feeds.lastIndex))
            }

            // An out-of-range position skips the click log, but the detail page still opens.
            if (position >= 0 && position < feeds.size) {
                val item = feeds[position]
                WelvilorAnalyticsLogger.logItemClicked(item,
                    position, fragment.getType(), fragment.getFromStack())
            }

            val detailParams = DetailParams.newBuilder()
                .setPosition(position)
                .setNext(fragment.next)
                .setFromType(fragment.getType())
                .setLocation(fragment.locationViewModel.getLocation()?.value)
                .build()
            DetailActivity.startWithFeed(fragment.activity, feeds, detailParams, 0, fragment.getFromStack())
        }
    }

    /**
     * An empty header is filled from the server's city and marked as the default label. The cursor
     * is saved, and a trailing LoadMoreState is removed from the adapter before the new items are
     * merged.
     */
    private fun handleOnSuccess(loadMore: Boolean, list: FeedList) {
        if (location_tv.text.isEmpty()) {
            val city = list.city
            if (!city.isNullOrEmpty()) {
                location_tv.text = city
                location_default_tv.visibility = View.VISIBLE
                assembleCityBean(city, true, locationViewModel.getLocation()?.value)
                mobileLocation = city
                nearByItemBinder.setPositionStatus(true)
            } else {
                location_tv.text = "current position"
                location_default_tv.visibility = View.INVISIBLE
            }
        }

        val nearByNext = list.next
        next = nearByNext
        LocationUtil.saveNearbyNext(nearByNext)

        // An empty next means there are no more pages, so load-on-scroll is turned off.
        hasNext = nearByNext.isNotEmpty()

        val items = adapter.items
        if (items.isNotEmpty()) {
            val lastIndex = items.size - 1
            if (items[lastIndex] is LoadMoreState) {
                items.removeAt(lastIndex)
                adapter.notifyItemRemoved(lastIndex)
            }
        }

        nearby_recycler_view.setLoadOnScroll(hasNext)
        if (loadMore) {
            val oldSize = feeds.size
            // A load-more while the list is empty drops the new items.
            if (oldSize > 0) {
                if (list.feeds?.isNotEmpty() == true) {
                    feeds.addAll(list.feeds)
                    adapter.notifyItemRangeInserted(oldSize, feeds.size - oldSize)
                }
            }
            nearby_recycler_view.showLoadMoreFooter(true)
        } else {
            if (list.feeds?.isNotEmpty() == true) {
                showLayout(nearby_recycler_view)
                feeds.clear()
                feeds.addAll(list.feeds)
                // feeds is given to the adapter as its item list. Load-more appends to feeds and
                // then notifies only the inserted range.
                adapter.setItems(feeds)
                adapter.notifyDataSetChanged()
                nearby_recycler_view.showLoadMoreFooter(true)
                nearby_recycler_view.scrollToPosition(0)
                // The delay lets the layout settle after scrollToPosition(0); with loadMore =
                // false, the whole visible range is then logged.
                nearby_recycler_view.postDelayed({
                    trackItems(false)
                }, 200)
            } else {
                showLayout(getNoDataLayout()!!)
                // 埋点
                WelvilorAnalyticsLogger.logLoadFailedShow(
                    PageNameResolver.toPageName(getType()),
                    "successEmptyList")
            }
        }
    }

    private fun trackRangeItems(startPos: Int, endPos: Int) {
        // The list is reused between calls. Indexes outside the adapter are skipped, and each
        // non-FeedItem in range lowers the saved lastPosition by one.
        if (trackItemList.isNullOrEmpty()) {
            trackItemList = ArrayList()
        } else {
            trackItemList!!.clear()
        }
        for (index in startPos..endPos) {
            if (index < adapter.items.size && index >= 0) {
                if (adapter.items[index] is FeedItem) {
                    val item = adapter.items[index] as FeedItem
                    Logger.debug("NearByFragment", "trackItemsRange=$index")
                    trackItemList?.add(
                            FeedTrackItem(
                                    item.id, item.stringType,
                                    item.requestId, item.publisher?.id, index)
                    )
                } else {
                    lastPosition--
                }
            }
        }
        if (trackItemList.isNullOrEmpty())
            return
        WelvilorAnalyticsLogger.logItemListViewed(Gson().toJson(trackItemList), getType(), getFromStack())
    }

    fun getType() : Int {
        // This constant is used as the feed type for the loader, for analytics page names and for
        // the detail parameters.
        return 27
    }
}
