/*
 * Lets the user pick a city either from an alphabetised list with sticky headers or from a text
 * search, then posts the changed location and finishes. onCreate unpacks the intent and builds the
 * letter list, which can have one header row for the origin city, and the search list. loadData
 * then chooses between the cached city JSON and a network request, and on success both paths reach
 * handleCityData, which fills citys and the letter adapter. citys is shared state: its first
 * headerSize entries are the header, and the rest are the CityBean items that searchCity scans.
 * currentPage (1 = letter list, 2 = search) and showLayout decide which view in layoutArr is
 * visible.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mx.welvilor.App
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.adapter.expand.IStickyHeadersAdapter
import com.mx.welvilor.adapter.expand.LetterAdapter
import com.mx.welvilor.adapter.expand.ScaledSmoothScroller
import com.mx.welvilor.adapter.expand.StickyHeaderDecoration
import com.mx.welvilor.binder.CityLocationBinder
import com.mx.welvilor.binder.CurrentLocationItemBinder
import com.mx.welvilor.binder.CurrentPositionBinder
import com.mx.welvilor.event.LocationEvent
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.CityPickListener
import com.mx.welvilor.module.CityLocation
import com.mx.welvilor.module.CityLocation.CityBean
import com.mx.welvilor.module.CityLocation.CurrentCityBean
import com.mx.welvilor.module.UserLocation
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.ActivityUtils
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.FileUtils
import com.mx.welvilor.utils.KeyboardUtils
import com.mx.welvilor.utils.LocationUtil
import com.mx.welvilor.utils.Md5Utils
import com.mx.welvilor.utils.ThreadPools
import com.mx.welvilor.view.SideBarView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

class CityLocationActivity : ActivityBase(), CityPickListener, View.OnClickListener {
    /**
     * Source of the optional header row. closePage also compares the picked city against it to set
     * defaultCity.
     */
    private var originCity: CurrentCityBean? = null
    private lateinit var currentLocation: UserLocation
    private var networkMonitor: NetworkStateWatcher? = null
    private var requestUrl: String? = null
    /**
     * Guard against overlapping loads in loadData. It stays true until a request callback clears
     * it or loadData finds no request to start.
     */
    private var cityRequesting: Boolean = false
    private var isCurrent: Boolean = false
    /**
     * Address held by the location when the screen opened. closePage compares the final city
     * against it to decide whether anything changed.
     */
    private lateinit var lastCityName: String
    /**
     * 1 is the letter list and 2 is the search page. The failure layouts from network callbacks
     * are shown only on page 1.
     */
    private var currentPage: Int = 1
    private var searchWord: String? = null
    /**
     * Number of header entries at the front of citys, either 0 or 1. initLetterViewAndData sets
     * it, and emptyPage, loadSearchData and searchCity rely on it.
     */
    private var headerSize = 1
    private lateinit var citys: MutableList<Any?>
    private lateinit var letterAdapter: LetterAdapter
    private lateinit var searchAdapter: MultiTypeAdapter
    private lateinit var headersDecor: StickyHeaderDecoration
    /**
     * Views that showLayout keeps mutually exclusive. The no-data and no-network layouts are added
     * the first time they are inflated.
     */
    private lateinit var layoutArr: MutableList<View>
    private var noDataLayout: View? = null
    private var noNetWorkLayout: View? = null

    override fun from(): From {
        return FromFactory.changeLocation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_location)
        // Must run before initLetterViewAndData, because headerSize and the header binder depend
        // on originCity.
        unpackIntent(intent)
        findViewById<Toolbar>(R.id.tool_bar).title =
            getString(R.string.title_change_location)
        setupToolbar(findViewById(R.id.tool_bar))
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener { onBackPressed() }
        initLetterViewAndData()
        initSearchViewAndData()
        // Must exist before loadData, because showLayout iterates it and the lazy layout getters
        // append to it.
        layoutArr = mutableListOf(
            findViewById<ProgressBar>(R.id.loading_layout),
            findViewById<MxRecyclerView>(R.id.city_recycler_view),
            findViewById<MxRecyclerView>(R.id.search_recycler_view)
        )
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        networkMonitor?.release()
        networkMonitor = null
    }

    private fun unpackIntent(intent: Intent) {
        // A missing extra falls back to a default UserLocation, so the lateinit fields are always
        // set.
        currentLocation = intent.getParcelableExtra<UserLocation>("location") ?: UserLocation()
        lastCityName = currentLocation.address
        isCurrent = intent.getBooleanExtra("isCurrent", false)
        originCity = intent.getParcelableExtra<CurrentCityBean>("currentLocation")
    }

    // Reads the cached city list, falling back to a network request when there is none
    private fun readCachedCityList() {
        // The file is read off the main thread. The result is handed back to the UI thread because
        // both branches touch views.
        ThreadPools.getIoExecutor().execute {
            val cachedCityList = FileUtils.readFile(App.getApp(), Md5Utils.md5("city_countries"))
            runOnUiThread {
                // A null or empty cache file counts as no cache, so the list is fetched and
                // rendered from the network.
                if (cachedCityList.isNullOrEmpty()) {
                    requestCityList(true)
                } else {
                    handleCityData(JSONObject(cachedCityList))
                }
            }
        }
    }

    private fun closePage() {
        KeyboardUtils.hideKeyboard(this)
        // Only a city different from the one at entry triggers the event. Picking the same city
        // just finishes.
        val needNotified = !currentLocation.cityEquals(lastCityName)
        if (needNotified) {
            // Set to 1 only when the screen was opened with isCurrent and the chosen city equals
            // the origin city. Otherwise it is 0.
            currentLocation.defaultCity = if (isCurrent
                && currentLocation.cityEquals(originCity?.city)
            ) 1 else 0
            LocationEvent.post(currentLocation)
        }
        finish()
    }

    private fun emptyPage(): Boolean {
        // Header rows don't count. With headerSize 1 and an item count of 1, the page is treated
        // as empty.
        return letterAdapter.getItemCount() <= headerSize
    }

    private fun getNoDataLayout(): View? {
        // A ViewStub can be inflated only once, so the result is cached. It is also registered in
        // layoutArr so that showLayout can hide it later.
        noDataLayout ?: run {
            noDataLayout = (findViewById<ViewStub>(R.id.no_data_layout)).inflate()
            noDataLayout?.findViewById<TextView>(R.id.subtitle)?.setText(R.string.no_results)
            layoutArr.add(noDataLayout!!)
        }
        return noDataLayout
    }

    private fun getNoNetWorkLayout(): View? {
        // Same lazy pattern as above. Tapping tv_no_network goes through onClick to noNetwork for
        // a retry.
        noNetWorkLayout ?: run {
            noNetWorkLayout = (findViewById<ViewStub>(R.id.no_network_layout)).inflate()
            noNetWorkLayout?.findViewById<View>(R.id.tv_no_network)?.setOnClickListener(this)
            layoutArr.add(noNetWorkLayout!!)
        }
        return noNetWorkLayout
    }

    private fun initLetterViewAndData() {
        citys = mutableListOf()
        // The header row exists only when the origin city has a non-empty name.
        headerSize = if (originCity?.city.isNullOrEmpty()) 0 else 1
        val cityAdapter = LetterAdapter(
            headerSize
        )
        if (headerSize == 1) {
            // current location
            citys.add(originCity)
            originCity?.let {
                // Only one binder is registered for CurrentCityBean. The literal city "current
                // position" picks CurrentPositionBinder, and any other name picks
                // CurrentLocationItemBinder.
                if (originCity?.city == "current position") {
                    cityAdapter.register(
                        CurrentCityBean::class.java,
                        CurrentPositionBinder(it, this)
                    )
                } else {
                    cityAdapter.register(
                        CurrentCityBean::class.java,
                        CurrentLocationItemBinder(it, this)
                    )
                }
            }
        }
        cityAdapter.register(CityBean::class.java, CityLocationBinder(false, this, this))
        headersDecor = StickyHeaderDecoration(cityAdapter as IStickyHeadersAdapter<RecyclerView.ViewHolder>)
        // notifyDataSetChanged in handleCityData fires onChanged, so the sticky headers are
        // recomputed after every reload.
        cityAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headersDecor.invalidateHeaders()
            }
        })
        letterAdapter = cityAdapter
        findViewById<MxRecyclerView>(R.id.city_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@CityLocationActivity)
            adapter = letterAdapter
            addItemDecoration(headersDecor)
        }
        findViewById<SideBarView>(R.id.sidebar)
            .setOnTouchingLetterChangedListener(
                object : SideBarView.OnTouchingLetterChangedListener {
                    override fun onLetterSelected(s: String) {
                        // Only the first character of the touched letter is used. A result of -1
                        // means no section exists for it, and then nothing scrolls.
                        val position: Int = letterAdapter.getPositionForSection(s[0])
                        if (position != -1) {
                            val linearSmoothScroller = ScaledSmoothScroller(5f, this@CityLocationActivity)
                            linearSmoothScroller.setTargetPosition(position)
                            (findViewById<MxRecyclerView>(R.id.city_recycler_view).layoutManager
                                    as LinearLayoutManager).startSmoothScroll(linearSmoothScroller)
                        }
                    }
                })
    }

    private fun initSearchViewAndData() {
        searchAdapter = MultiTypeAdapter()
        searchAdapter.register(
            CityBean::class.java,
            CityLocationBinder(true, this, this)
        )
        findViewById<MxRecyclerView>(R.id.search_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@CityLocationActivity)
            adapter = searchAdapter
        }
        findViewById<EditText>(R.id.search_et).apply {
            clearFocus()
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView?,
                    actionId: Int,
                    keyEvent: KeyEvent?
                ): Boolean {
                    // The IME search action passes true, so an empty result shows the no-data
                    // layout. Typing passes false.
                    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        loadSearchData(true)
                        true
                    } else {
                        false
                    }
                }
            })
            // Focusing the field moves to the search page. switchPage also clears the text and
            // hides the keyboard.
            setOnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    switchPage(2)
                }
            }
        }
        findViewById<View>(R.id.iv_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val clearIconView: View = findViewById<View>(R.id.iv_clear)
                // Text that is blank after trimming clears the results and hides the clear icon.
                // Any other text runs a live search on each edit.
                if (editable?.trim().isNullOrEmpty()) {
                    searchAdapter.setItems(mutableListOf<Any>())
                    searchAdapter.notifyDataSetChanged()
                    clearIconView.visibility = View.GONE
                } else {
                    loadSearchData(false)
                    clearIconView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    private fun loadData() {
        // Prevents overlapping loads. The flag is reset in requestCityList's callbacks, or here
        // when no request is started.
        if (cityRequesting) {
            return
        }
        // Set before the URL check, so the failure branch below has to clear it again.
        cityRequesting = true
        requestUrl = AppConfig.getNearbyCityList()
        // Without a URL there is nothing to load, so the no-data layout is shown instead of a
        // spinner.
        if (requestUrl.isNullOrEmpty()) {
            cityRequesting = false
            showLayout(getNoDataLayout()!!)
            return
        }
        KeyboardUtils.hideKeyboard(this)
        showLayout(findViewById<ProgressBar>(R.id.loading_layout))
        val isChanged = LocationUtil.isCityListChanged(requestUrl!!)
        // When LocationUtil reports the list changed for this URL, the cache is skipped and the
        // network response is rendered directly.
        if (isChanged) {
            requestCityList(true)
            return
        } else {
            // The cache will be rendered below. If it has expired, a background request with
            // render=false only saves the fresh response for the next visit, and cityRequesting
            // stays true until its callback.
            val isUpdate = LocationUtil.isCityListExpired()
            if (isUpdate) {
                // The file-existence check runs on the IO executor.
                ThreadPools.getIoExecutor().execute {
                    if (FileUtils.fileExists(App.getApp(),
                            "city_countries",
                            true
                        )
                    ) {
                        requestCityList(false)
                    }
                }
            } else {
                // No request is started in this branch, so the flag is cleared here.
                cityRequesting = false
            }
        }
        // Reached by both unchanged-list branches. The cached copy is shown even while a
        // background refresh is running.
        readCachedCityList()
    }

    private fun noNetwork() {
        // When offline, opens network settings and registers a watcher that retries once
        // connectivity returns. When online, it retries immediately.
        if (!ConnectivityUtils.isConnected(this)) {
            NetworkSettings.openNetworkSettings(this)
            // The watcher is created once and reused. onDestroy releases it.
            if (networkMonitor == null) {
                networkMonitor = NetworkStateWatcher(this, object : NetworkStateWatcher.Callback {
                    override fun onNetworkChanged(
                        oldStatus: Pair<Int, Boolean>?,
                        newStatus: Pair<Int, Boolean>?
                    ) {
                        if (ConnectivityUtils.isConnected(this@CityLocationActivity)) {
                            refreshNetWork()
                        }
                    }
                })
            }
            networkMonitor?.register()
        } else {
            refreshNetWork()
        }
    }

    private fun refreshNetWork() {
        // Retries only on the list page. On the search page the call does nothing.
        if (currentPage == 1) {
            loadData()
        }
    }

    /**
     * render=false only saves the response. It neither draws nor shows a failure layout.
     */
    private fun requestCityList(render: Boolean) {
        WelvilorApi.getJsonByUrl(requestUrl, object : BaseResultHandler<JSONObject?>() {
            override fun onSuccess(obj: JSONObject?) {
                // The response may arrive after the activity has finished, so all view work is
                // skipped then.
                if (!ActivityUtils.isActivityAlive(this@CityLocationActivity)) {
                    return
                }
                cityRequesting = false
                if (obj == null) {
                    if (currentPage == 1 && render) {
                        showLayout(getNoNetWorkLayout()!!)
                    }
                    return
                }
                // The response is saved under the same key that readCachedCityList reads.
                ThreadPools.getIoExecutor().execute(CityListSaveTask(obj))
                if (render) {
                    handleCityData(obj)
                }
            }

            override fun onError(code: Int, msg: String?) {
                cityRequesting = false
                if (!ActivityUtils.isActivityAlive(this@CityLocationActivity)) {
                    return
                }
                if (currentPage == 1 && render) {
                    showLayout(getNoNetWorkLayout()!!)
                }
            }
        })
    }

    /**
     * Parses the "list" array. A missing or empty array shows the no-network layout.
     */
    private fun handleCityData(obj: JSONObject) {
        val list: MutableList<CityBean>? =
            CityLocation().fromJson(obj.optJSONArray("list"))
        if (list.isNullOrEmpty()) {
            showLayout(getNoNetWorkLayout()!!)
        } else {
            if (currentPage == 1) {
                showLayout(findViewById<MxRecyclerView>(R.id.city_recycler_view))
            }
            // citys is rebuilt from scratch: header first, then cities. This keeps the
            // header-prefix layout that searchCity and emptyPage depend on.
            citys.clear()
            //current location
            if (headerSize == 1) {
                citys.add(originCity)
            }
            citys.addAll(list)
            letterAdapter.setItems(citys)
            letterAdapter.collectLetter()
            letterAdapter.notifyDataSetChanged()
        }
    }

    private fun loadSearchData(clickSearch: Boolean) {
        // Only header rows are present, so there is nothing to search.
        if (citys.size <= headerSize) {
            // 数据列表为空
            showLayout(getNoDataLayout()!!)
            return
        }
        // Lowercased with the English locale and trimmed, matching how searchCity and
        // CityPrefixComparator lowercase city names.
        searchWord = findViewById<EditText>(R.id.search_et).text?.toString()
            ?.toLowerCase(Locale.ENGLISH)?.trim()?.toString() ?: ""
        if (searchWord.isNullOrEmpty()) {
            return
        }

        // new search
        val result = searchCity(searchWord!!)
        // With no matches while typing, an empty search list is shown. Only the explicit search
        // action shows the no-data layout.
        if (result.isEmpty() && clickSearch) {
            // 搜索结果为空
            showLayout(getNoDataLayout()!!)
            return
        }
        showLayout(findViewById<MxRecyclerView>(R.id.search_recycler_view))
        searchAdapter.setItems(result)
        searchAdapter.notifyDataSetChanged()
    }

    private fun searchCity(search: String): List<CityBean> {
        // Skips the header rows. With headerSize 1, index 0 holds originCity and is excluded.
        val cityBeans: List<CityBean> = citys.slice(headerSize until citys.size) as MutableList<CityBean>
        val matches: MutableList<CityBean> = ArrayList()
        val iterator: Iterator<CityBean> = cityBeans.iterator()
        while (iterator.hasNext()) {
            val cityBean: CityBean = iterator.next()
            // Case-insensitive substring match. For example, "del" matches both "New Delhi" and
            // "Delft".
            if (cityBean.city.toLowerCase(Locale.ENGLISH).contains(search)) {
                matches.add(cityBean)
            }
        }
        // Prefix matches come first. The sort is stable, so list order is kept within each group.
        // With "del", "Delft" sorts before "New Delhi".
        matches.sortWith(CityPrefixComparator(search))
        return matches
    }

    private fun switchPage(page: Int) {
        KeyboardUtils.hideKeyboard(this)
        currentPage = page
        val tvCancel: TextView = findViewById<TextView>(R.id.search_tv_cancel)
        tvCancel.visibility = if (page == 2) View.VISIBLE else View.GONE
        // The cancel button is visible and clickable only on the search page.
        tvCancel.setOnClickListener(if (page == 2) this else null)
        // Clearing the text triggers afterTextChanged, which empties the search results.
        findViewById<EditText>(R.id.search_et).setText("")
        if (currentPage == 2) {
            // The search page shows the no-network layout only when offline and no cities are
            // loaded.
            if (!ConnectivityUtils.isConnected(this) && emptyPage()) {
                showLayout(getNoNetWorkLayout()!!)
            } else {
                showLayout(findViewById<MxRecyclerView>(R.id.search_recycler_view))
            }
        } else {
            findViewById<EditText>(R.id.search_et).clearFocus()
            // The letter list needs both connectivity and loaded data. If either is missing, the
            // no-network layout is shown.
            if (ConnectivityUtils.isConnected(this) && !emptyPage()) {
                showLayout(findViewById<MxRecyclerView>(R.id.city_recycler_view))
            } else {
                showLayout(getNoNetWorkLayout()!!)
            }
        }
    }

    private fun showLayout(visibleView: View) {
        // The sidebar is visible only alongside the letter list.
        findViewById<SideBarView>(R.id.sidebar).visibility = if (visibleView ===
            findViewById<MxRecyclerView>(R.id.city_recycler_view)) View.VISIBLE else View.GONE
        // Exactly one view in layoutArr stays visible. Views outside layoutArr are left untouched.
        for (view in layoutArr) {
            view.visibility = if (view === visibleView) View.VISIBLE else View.GONE
        }
        // Hide the keyboard unless the search list or the empty result is shown
        if (visibleView !== findViewById<MxRecyclerView>(R.id.search_recycler_view)
            && visibleView !== noDataLayout
        ) {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun onBackPressed() {
        // When hideKeyboard returns true, that back press only dismisses the keyboard. A later
        // press closes the page.
        if (KeyboardUtils.hideKeyboard(this)) {
            return
        }
        closePage()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_no_network -> {
                noNetwork()
            }
            R.id.iv_clear -> {
                findViewById<EditText>(R.id.search_et).setText("")
                KeyboardUtils.showKeyboard(this, findViewById<EditText>(R.id.search_et))
            }
            R.id.search_tv_cancel -> {
                switchPage(1)
            }
        }
    }

    override fun onCitySelected(cityBean: CityBean, position: Int) {
        // The analytics source is "list" or "search" depending on the current page.
        when (currentPage) {
            1 -> {
                WelvilorAnalyticsLogger.logLocationSelection("list", cityBean.city)
            }
            2 -> {
                WelvilorAnalyticsLogger.logLocationSelection("search", cityBean.city)
            }
        }
        // Updates the location in place. closePage then compares it against lastCityName to decide
        // whether to post the event.
        currentLocation.resetCity(
            cityBean.city,
            cityBean.lat,
            cityBean.lng,
            false
        )
        closePage()
    }

    companion object {

        /**
         * The extra keys match those read in unpackIntent. A null city gives a list without a
         * header row.
         */
        fun start(activity: Activity, location: UserLocation, city: CurrentCityBean?, isCurrent: Boolean, baseFrom: FromStack?) {
            val intent = Intent(activity, CityLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("location", location)
            intent.putExtra("isCurrent", isCurrent)
            intent.putExtra("currentLocation", city)
            FromStack.putToIntent(intent, baseFrom)
            activity.startActivity(intent)
        }
    }
}
