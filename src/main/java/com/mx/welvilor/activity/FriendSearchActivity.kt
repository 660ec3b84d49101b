/*
 * Shows a screen for finding people to follow: by default a paged list of suggested users, and
 * once the search box gains focus, a paged list of search results for the typed word. onCreate
 * builds the adapters, then attaches listeners, then assigns the backing lists and puts the
 * suggest list into its refreshing state; suggest requests go through that list's refresh and
 * load-more callbacks. Each loader keeps its own paging cursor and in-flight flag, and on a reply
 * fills its backing list, notifies its adapter and picks one visible panel through showLayout,
 * which hides every other view in layoutArr. Follow-state changes arrive over EventBus and are
 * copied into both lists. With no network, a retry panel can register a NetworkMonitor that
 * reloads whichever page is current once the device is online.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.app.Activity
import android.content.Context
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.PublisherBinder
import com.mx.welvilor.binder.SuggestContactBinder
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.FollowItemClickListener
import com.mx.welvilor.listener.PublisherListener
import com.mx.welvilor.module.LocationSuggestBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SearchFriendBean
import com.mx.welvilor.module.SuggestContactBean
import com.mx.welvilor.network.NetworkMonitor
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.ContactUtils
import com.mx.welvilor.utils.KeyboardUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SuggestUtils
import com.mx.welvilor.view.ContactLayout
import com.next.innovation.takatak.lite.R

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the back, clear, cancel and retry views, and as the follow
 * and item listener handed to both list binders.
 */
class FriendSearchActivity : ActivityBase(), View.OnClickListener, FollowItemClickListener, PublisherListener {

    /**
     * Opens the tapped user's page with that user's id, avatar and name, passing this screen's
     * fromStack() along.
     */
    override fun clickItem(publisherBean: PublisherBean, position: Int) {
        PublisherActivity.start(
            this,
            publisherBean.id,
            publisherBean.avatar,
            publisherBean.name,
            fromStack()
        )
    }

    // The search results' PublisherBinder opens a tapped user's page itself and reports follow
    // toggles through PublisherListener, to the same handler as the suggest list's.
    override fun onPublisherFollow(publisher: PublisherBean, position: Int) = clickFollow(publisher, position)

    override fun onPublisherUnfollow(publisher: PublisherBean, position: Int) = clickFollow(publisher, position)

    companion object {
        // Holds only READ_CONTACTS; initViewAndBind checks index 0, and the request sent with code
        // 2321 is matched in onRequestPermissionsResult.
        private val contactPermissions = arrayOf(
            Manifest.permission.READ_CONTACTS
        )

        // Writes the caller's source stack into the intent before launching; a null fromStack is
        // handed to FromStack.putToIntent as is.
        fun start(context: Context, fromStack: FromStack?) {
            val intent = Intent(context, FriendSearchActivity::class.java)
            val isNotActivityContext = context !is Activity
            // 如果context不是Activity context需要设置FLAG_ACTIVITY_NEW_TASK
            if (isNotActivityContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            FromStack.putToIntent(intent, fromStack)
            context.startActivity(intent)
        }
    }

    // 如果有网，要显示activity，就会显示下面这些子页面中的一个页面：
    // 1. 刚进来的默认页面，显示热门关注的人(推荐中的人)
    // 2. 搜索页面，显示的是搜索列表中的搜索结果(搜索列表)
    // 3. 搜索页面展示无数据错误页(无数据布局)
    // 4. 没有网络时展示的错误页(无网络布局)
    private lateinit var publisherList: MutableList<PublisherBean>  // 搜索结果列表
    private lateinit var suggestList: MutableList<SuggestContactBean>  // 推荐出来的热门关注的人

    private var searchWord: String? = null  // 搜索词
    private var searchRequesting = false    // 是不是正在搜索请求中
    private var networkMonitor: NetworkMonitor? = null  // 网络状态监听

    /**
     * Guards loadSuggestData the way searchRequesting guards loadSearchData: it is set when a
     * request starts and cleared in both callbacks, so a second call while one is pending returns
     * at once.
     */
    private var contactRequesting = false
    /**
     * Both error panels start null and are inflated from their ViewStubs on first use, then
     * appended to layoutArr so that showLayout can hide them again.
     */
    private var noNetWorkLayout: View? = null
    private var noDataLayout: View? = null
    /**
     * Every mutually exclusive panel: the two lists and the spinner from initData, plus the error
     * panels once inflated. showLayout makes at most one of them visible.
     */
    private lateinit var layoutArr: MutableList<View>

    private lateinit var suggestAdapter: MultiTypeAdapter
    private lateinit var searchAdapter: MultiTypeAdapter
    /**
     * searchNext and queryId come from the last search reply and are sent back with the next page;
     * a fresh search resets both to empty. hasSearchNext turns false when a reply carries no next
     * cursor.
     */
    private var searchNext = ""
    private var queryId = ""
    private var hasSearchNext = true
    /**
     * Cursor and has-more flag for the suggest list, filled from each suggest reply the same way
     * as the search cursor.
     */
    private var suggestNext = ""
    private var hasSuggestNext = true
    private var currentPage = 1    // Activity当前的模式：1 推荐页，2 搜索页

    // 请注意，这些页面中的数据都在onCreate中进行给定

    /**
     * 清空搜索列表
     */
    private fun clearSearchList() {
        // 如果本来就处于搜索状态，那么需要清空搜索列表
        val recyclerView = findViewById<MxRecyclerView>(R.id.search_recycler_view)
        // The clear happens only while the search list is showing; on the suggest page an emptied
        // box leaves old results in place until switchPage(2) clears them.
        if (recyclerView.visibility == View.VISIBLE) {
            if (publisherList.isNotEmpty()) {
                publisherList.clear()
                // The search adapter holds publisherList itself (assigned in
                // handleSearchOnSuccess), so clearing the list changes what the adapter shows and
                // must be announced.
                searchAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取无数据布局
     */
    private fun getNoDataLayout(): View? {
        // A ViewStub can be inflated only once, so the inflated view is cached in noDataLayout and
        // every later call returns the same view.
        if (noDataLayout == null) {
            val viewStub = findViewById<ViewStub>(R.id.no_data_layout)
            noDataLayout = viewStub.inflate()
            val subtitle = noDataLayout?.findViewById<TextView>(R.id.subtitle)
            subtitle?.setText(R.string.no_results)
            // Registering it here is what lets later showLayout calls hide this panel.
            layoutArr.add(noDataLayout!!)
        }
        return noDataLayout
    }

    /**
     * 获取无网络布局
     */
    private fun getNoNetWorkLayout(): View {
        // Same lazy pattern as the no-data panel; the retry text routes taps to the tv_no_network
        // branch of onClick.
        if (noNetWorkLayout == null) {
            val viewStub = findViewById<ViewStub>(R.id.no_network_layout)
            noNetWorkLayout = viewStub.inflate()
            noNetWorkLayout?.apply {
                findViewById<View>(R.id.tv_no_network)?.setOnClickListener(this@FriendSearchActivity)
            }
            layoutArr.add(noNetWorkLayout!!)
        }
        return noNetWorkLayout!!
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // initData must run after initViewAndBind, because it assigns suggestAdapter.items and
        // suggestAdapter is a lateinit set there.
        publisherList = mutableListOf()

        // 默认状态
        val recommendRecyclerView = findViewById<MxRecyclerView>(R.id.suggest_recycler_view)
        val searchRecyclerView = findViewById<MxRecyclerView>(R.id.search_recycler_view)
        val loadingLayout = findViewById<ProgressBar>(R.id.loading_layout)
        // Only membership in layoutArr matters to showLayout, not the order.
        layoutArr = mutableListOf(recommendRecyclerView, searchRecyclerView, loadingLayout)

        suggestList = mutableListOf()
        suggestAdapter.items = suggestList
        // There is no direct call to loadSuggestData in onCreate; suggest requests come through
        // the refresh listener registered in initListener, which routes onRefresh to
        // loadSuggestData(false).
        findViewById<MxRecyclerView>(R.id.suggest_recycler_view).startRefreshing()
    }

    /**
     * 初始化所有监听器
     */
    private fun initListener() {
        val searchEt = findViewById<EditText>(R.id.search_et)
        // Dropping focus before the focus listener is attached keeps the screen on the suggest
        // page at start, since gaining focus later is what switches to search.
        searchEt.clearFocus()
        searchEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs a query; typing alone never sends a
                // request, and other actions return false so the editor handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(this@FriendSearchActivity)
                    loadSearchData(false)
                    return true
                }
                return false
            }
        })

        // 当输入框得到焦点时，跳到搜索列表
        searchEt.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // switchPage(2) also empties the box and the results, so each focus gain
                    // starts a blank search.
                    switchPage(2)
                }
            }
        })

        // 输入框内容的监听
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // 如果为空文字，则需要清空搜索列表
                findViewById<ImageView>(R.id.iv_clear).visibility =
                    if (s == null || s.isEmpty()) {
                        // The clear runs inside the expression before the icon is hidden, so an
                        // empty box both hides the clear icon and drops old results.
                        clearSearchList()
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }

        })
        // Taps on the clear icon land in onClick's iv_clear branch.
        findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener(this)

        // 搜索列表的监听
        findViewById<MxRecyclerView>(R.id.search_recycler_view).setOnActionListener(object :
                MxRecyclerView.OnActionListener {
            override fun onLoadMore() {
                // Load-more pages the search with the stored searchNext cursor; pull-to-refresh
                // does nothing on the search list.
                loadSearchData(true)
            }

            override fun onRefresh() {}
        })

        // 默认推荐列表的监听
        findViewById<MxRecyclerView>(R.id.suggest_recycler_view).setOnActionListener(object :
            MxRecyclerView.OnActionListener {
            override fun onRefresh() {
                // Refresh restarts suggestions from the first page; load-more continues from
                // suggestNext.
                loadSuggestData(false)
            }

            override fun onLoadMore() {
                loadSuggestData(true)
            }

        })
    }

    /**
     * 初始化视图以及给视图设置绑定
     */
    private fun initViewAndBind() {
        // 检查是否有权限
        if (PermissionUtils.hasPermission(this, contactPermissions[0])) {
            // 如果已经有授权，则需要展示已经授权布局
            findViewById<ContactLayout>(R.id.connect_contacts_layout).authorizedLayout(0) {
                // 进入联系人绑定页面
                FriendConnectActivity.start(this, fromStack())
            }
        } else {
            // 如果没有授权，则需要展示未授权布局
            findViewById<ContactLayout>(R.id.connect_contacts_layout).unAuthorizedLayout(0, true) {
                // 跳转授权
                PermissionUtils.requestPermissions(this, contactPermissions, 2321)
            }
        }

        val searchLayout = findViewById<ConstraintLayout>(R.id.search_layout)
        searchLayout.setOnClickListener(this)

        // 返回按钮绑定
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)

        // 显示搜索结果的列表
        val searchRecyclerView = findViewById<MxRecyclerView>(R.id.search_recycler_view)
        searchRecyclerView.layoutManager = LinearLayoutManager(this)
        // The activity is passed twice, so this binder's follow toggles come back through
        // onPublisherFollow and onPublisherUnfollow.
        val searchAdapter = MultiTypeAdapter().apply {
            this.register(PublisherBean::class.java, PublisherBinder(this@FriendSearchActivity, this@FriendSearchActivity))
        }
        // Assigning the local to the field initializes the lateinit searchAdapter; any use before
        // this point in onCreate would throw.
        this.searchAdapter = searchAdapter
        searchRecyclerView.adapter = searchAdapter

        // 默认推荐结果的展示列表
        val suggestRecyclerView = findViewById<MxRecyclerView>(R.id.suggest_recycler_view)
        suggestRecyclerView.layoutManager = LinearLayoutManager(this)
        val suggestAdapter = MultiTypeAdapter().apply {
            this.register(
                SuggestContactBean::class.java,
                SuggestContactBinder(
                    R.layout.item_suggest_contacts_list,
                    this@FriendSearchActivity,
                    true
                )
            )
        }
        // Initializes the lateinit suggestAdapter that initData and the suggest callbacks rely on.
        this.suggestAdapter = suggestAdapter
        suggestRecyclerView.adapter = suggestAdapter
    }

    /**
     * 从没有网络到有网络
     */
    private fun noNetwork() {
        // 再次检测是否有网络
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            // 如果没有网络，跳转网络设置界面
            NetworkSettings.openNetworkSettings(this)
            // 注册网络变化状态
            if (networkMonitor == null) {
                // The monitor is created once and reused; it triggers a reload only when a change
                // leaves the device online.
                networkMonitor = NetworkMonitor(this, object : NetworkMonitor.Listener {
                    override fun onNetworkChanged(
                        oldNetworkState: Pair<Int, Boolean>,
                        newNetworkState: Pair<Int, Boolean>
                    ) {
                        if (ConnectivityUtils.isNetworkAvailable(this@FriendSearchActivity)) {
                            // 如果已经从没有网络状态到了有网络状态，那么需要重新发起请求
                            refreshNetWork()
                        }
                    }

                })
            }
            // register() runs on every retry tap made while still offline, after the network
            // settings screen has been opened.
            networkMonitor!!.register()
        } else {
            // 如果表明了已经有网络，就重新发起请求，更改显示状态
            refreshNetWork()
        }
    }

    /**
     * 退出
     */
    private fun onBack() {
        // 没有收起键盘时才退出
        if (!KeyboardUtils.hideKeyboard(this)) {
            // super.onBackPressed is called directly because this class overrides onBackPressed to
            // route here, and calling the override would loop. A back press that hides the
            // keyboard does not leave the screen.
            super.onBackPressed()
        }
    }

    /**
     * 有网络后重新发起请求
     */
    private fun refreshNetWork() {
        // Page 1 reloads suggestions from the start and page 2 reruns the search with the box's
        // current text; other values do nothing.
        when (currentPage) {
            2 -> {
                loadSearchData(false)
            }
            1 -> {
                loadSuggestData(false)
            }
            else -> {

            }
        }
    }

    /**
     * 展示无网络布局
     */
    private fun showNoNetWork() {
        val layout = getNoNetWorkLayout()
        // The page-show event is logged only when the panel goes from hidden to visible, so
        // repeated calls while it is shown log once; the label depends on the current page.
        if (layout.visibility != View.VISIBLE) {
            WelvilorAnalyticsLogger.logNoConnectionPageShow(if (currentPage == 2) "FriendSearch" else "SearchAugest")
        }
        showLayout(layout)
    }

    /**
     * 切换页面
     */
    private fun switchPage(page: Int) {
        // currentPage is set before the text is cleared, and clearing the text fires
        // afterTextChanged, which empties the search results if the search list is showing.
        KeyboardUtils.hideKeyboard(this)
        this.currentPage = page
        // 将搜索框清空
        findViewById<EditText>(R.id.search_et).setText("")
        // 如果需要搜索栏，显示取消按钮
        val cancelSearch = findViewById<AppCompatTextView>(R.id.search_tv_cancel)
        cancelSearch.visibility = if (page == 2) View.VISIBLE else View.GONE
        // The cancel button shows and listens only on page 2; on page 1 it is hidden and its
        // listener removed.
        cancelSearch.setOnClickListener(
            if (page == 2) this
            else null
        )

        when (currentPage) {
            2 -> {
                findViewById<LinearLayout>(R.id.contacts_layout).visibility = View.GONE
                // Pull-to-refresh on the suggest list is off while searching and turned back on
                // when returning to page 1.
                findViewById<MxRecyclerView>(R.id.suggest_recycler_view).setRefreshEnable(false)
                if (ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext())) {
                    clearSearchList()
                    showLayout(findViewById<MxRecyclerView>(R.id.search_recycler_view))
                } else {
                    showNoNetWork()
                }
            }
            1 -> {
                findViewById<LinearLayout>(R.id.contacts_layout).visibility = View.VISIBLE
                // 清除输入框内容对于输入框的焦点
                findViewById<EditText>(R.id.search_et).clearFocus()
                findViewById<MxRecyclerView>(R.id.suggest_recycler_view).also {
                    it.setRefreshEnable(true)
                    // Scroll paging is switched off here and turned back on only by the next
                    // suggest reply that carries a next cursor.
                    it.stopRefreshing()
                    it.setLoadOnScroll(false)
                }
                fun hasRealData() = suggestList.isNotEmpty()
                // With suggestions the list shows again; without them, a connected device gets the
                // no-results panel and an offline one gets the retry panel.
                if (hasRealData()) {
                    // 如果有数据，展示正常页面
                    showLayout(findViewById<MxRecyclerView>(R.id.suggest_recycler_view))
                } else {
                    // 如果没有数据，有网时展示无数据布局，否则展示无网络布局
                    if (ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext()) || hasRealData()) {
                        showLayout(getNoDataLayout())
                    } else {
                        showNoNetWork()
                    }
                }
            }
            else -> {

            }
        }
    }

    override fun from(): From {
        // Identifies this screen as the source recorded in fromStack().
        return FromFactory.friendSearch()
    }

    /**
     * Runs on the main thread, so the lists and adapters can be changed here; registration happens
     * in onCreate and removal in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: PublisherEvent2) {
        // 页面已不存活则不处理
        if (!ScreenUtils2.isActivityAlive(this)) {
            return
        }
        // Events without a publisher are ignored.
        event.publisher?.let { publisher ->
            // 更新搜索结果中对应用户的关注状态
            var searchItem: PublisherBean? = null
            // Only the first item with a matching id is updated in place; later duplicates keep
            // their old state.
            for (item in publisherList) {
                if (publisher.id == item.id) {
                    item.followState = publisher.followState
                    searchItem = item
                    break
                }
            }
            if (searchItem != null && publisherList.isNotEmpty()) {
                // followState is passed as the change payload; for example, a match at index 3
                // gives notifyItemChanged(3, followState).
                searchAdapter.notifyItemChanged(publisherList.indexOf(searchItem), searchItem.followState)
            }

            // 更新推荐列表中对应用户的关注状态
            var suggestItem: SuggestContactBean? = null
            for (item in suggestList) {
                if (publisher.id == item.id) {
                    item.followState = publisher.followState
                    suggestItem = item
                    break
                }
            }
            if (suggestItem != null && suggestList.isNotEmpty()) {
                // The suggest list is checked independently, so a user present in both lists is
                // updated in both.
                suggestAdapter.notifyItemChanged(suggestList.indexOf(suggestItem), suggestItem.followState)
            }
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.iv_back -> {
                onBack()
            }

            R.id.iv_clear -> {
                // 将搜索框清空
                findViewById<EditText>(R.id.search_et).setText("")
                clearSearchList()
                // After clearing, the keyboard is reopened on the search box so the user can type
                // again.
                KeyboardUtils.showKeyboard(this, findViewById<EditText>(R.id.search_et))
            }

            R.id.search_tv_cancel -> {
                // Cancel returns to the suggest page through switchPage(1).
                switchPage(1)
            }

            R.id.tv_no_network -> {
                // 展示无网络布局的时候，用户点击事件
                noNetwork()
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: initViewAndBind creates the adapters, initListener attaches the list
        // and box listeners, and initData gives the adapters their lists. EventBus registration
        // comes last.
        setContentView(R.layout.activity_friend_search)
        initViewAndBind()
        initListener()
        initData()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; the monitor exists only if the retry panel was
        // tapped while offline.
        EventBus.getDefault().unregister(this)
        networkMonitor?.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2321 is the code sent by the unauthorized contact layout; when the grant succeeds, the
        // row switches to the authorized layout that opens FriendConnectActivity.
        if (requestCode == 2321) {
            ContactUtils.onRequestPermissionsResult(this, permissions, grantResults) {
                // 成功了返回读取联系人授权后的界面
                findViewById<ContactLayout>(R.id.connect_contacts_layout).authorizedLayout(
                    0,
                    true
                ) {
                    // 进入联系人绑定页面
                    FriendConnectActivity.start(this, fromStack())
                }
            }
        }
    }

    /**
     * 搜索数据请求
     * 展示搜索结果列表
     */
    private fun loadSearchData(loadMore: Boolean) {
        // One search at a time; a search action made while a request is pending is dropped.
        if (searchRequesting) return
        searchRequesting = true
        // A fresh search resets the cursor and token, shows the spinner and scrolls the list back
        // to the top.
        if (!loadMore) {
            searchNext = ""
            queryId = ""
            showLayout(findViewById<ProgressBar>(R.id.loading_layout))
            findViewById<MxRecyclerView>(R.id.search_recycler_view).scrollToPosition(0)
        }
        if (loadMore && !hasSearchNext) {
            // 以防万一
            findViewById<MxRecyclerView>(R.id.search_recycler_view).showLoadMoreFooter(true)
            return
        }
        // The box is read at send time, so a load-more also uses whatever text is in the box now.
        searchWord = findViewById<EditText>(R.id.search_et).text.toString()
        // Pages hold 20 items. For example, the first call sends an empty cursor and token; if the
        // reply has next "abc", the next load-more sends "abc" together with that reply's queryId.
        WelvilorApi.searchFriends(searchWord, 20, searchNext, queryId, object :
            BaseResultHandler<SearchFriendBean>() {
            override fun onSuccess(data: SearchFriendBean?) {
                searchRequesting = false
                // The in-flight flag is cleared before the alive check, so it never stays set
                // after the screen is gone.
                if (!ScreenUtils2.isActivityAlive(this@FriendSearchActivity)) return
                if (data != null) {
                    handleSearchOnSuccess(loadMore, data)
                } else {
                    showLayout(getNoDataLayout())
                }
            }

            override fun onError(code: Int, errMsg: String) {
                searchRequesting = false
                if (!ScreenUtils2.isActivityAlive(this@FriendSearchActivity)) return
                // Code -1 shows the retry panel; any other error code shows the no-results panel.
                if (code == -1) {
                    // 网络请求错误
                    showNoNetWork()
                } else {
                    // 其他错误
                    showLayout(getNoDataLayout())
                }
                findViewById<MxRecyclerView>(R.id.search_recycler_view).showLoadMoreFooter(true)
            }
        })
    }

    /**
     * 默认建议，展示一些可能认识的人
     */
    private fun loadSuggestData(loadMore: Boolean) {
        if (contactRequesting) return
        contactRequesting = true
        if (!loadMore) {
            suggestNext = ""
            KeyboardUtils.hideKeyboard(this)
        }

        // When there is no next page, load-more clears the flag, stops the spinner, shows the
        // footer and returns without sending a request.
        if (loadMore && !hasSuggestNext) {
            // 以防万一
            contactRequesting = false
            findViewById<MxRecyclerView>(R.id.suggest_recycler_view).also {
                it.stopRefreshing()
                it.showLoadMoreFooter(true)
            }
            return
        }

        // Pages hold 10 suggestions and continue from suggestNext, which is empty on a refresh.
        WelvilorApi.getLocationsBySize(10, suggestNext, object : BaseResultHandler<LocationSuggestBean>() {
            override fun onSuccess(data: LocationSuggestBean?) {
                contactRequesting = false
                if (!ScreenUtils2.isActivityAlive(this@FriendSearchActivity)) return
                findViewById<MxRecyclerView>(R.id.suggest_recycler_view).stopRefreshing()
                // A null reply for the first page just shows the list as it stands, and only on
                // page 1; a null reply for load-more is ignored.
                if (data == null && !loadMore) {
                    if (currentPage == 1) {
                        // 如果当前处于默认推荐页面中，显示推荐列表
                        showLayout(findViewById<MxRecyclerView>(R.id.suggest_recycler_view))
                    }
                    return
                } else if (data == null) {
                    return
                }
                handleSuggestOnSuccess(loadMore, data)
            }

            override fun onError(code: Int, errMsg: String) {
                contactRequesting = false
                if (!ScreenUtils2.isActivityAlive(this@FriendSearchActivity)) return
                findViewById<MxRecyclerView>(R.id.suggest_recycler_view).also {
                    it.stopRefreshing()
                    it.showLoadMoreFooter(true)
                }
                // Errors update panels only on page 1. Offline with no items shows the retry
                // panel, a failed first page with no items shows no-results, and any other failure
                // keeps the items and shows a toast.
                if (currentPage == 1) {
                    if (!ConnectivityUtils.isNetworkAvailable(this@FriendSearchActivity) && isSuggestEmpty()) {
                        // 如果断网而且请求的结果都为没有，需要显示无网络提醒
                        showNoNetWork()
                    } else if (!loadMore && isSuggestEmpty()) {
                        showLayout(getNoDataLayout()!!)
                    } else {
                        Toast.makeText(this@FriendSearchActivity, getString(R.string.load_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            fun isSuggestEmpty(): Boolean {
                // Counts the adapter's items rather than reading suggestList directly.
                return suggestAdapter.itemCount <= 0
            }
        })
    }

    // 设置所有布局都不显示，展示当前页面
    private fun showLayout(layout: View?) {
        // Views are matched by identity; passing null hides every panel.
        layoutArr.forEach {
            it.visibility = if (it == layout) View.VISIBLE else View.GONE
        }
        // The keyboard stays up when the search list or the spinner is shown, since the user may
        // still be typing; any other panel hides it.
        if (layout != findViewById<MxRecyclerView>(R.id.search_recycler_view) && layout != findViewById<ProgressBar>(
                R.id.loading_layout
            )) {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    /**
     * 搜索成功
     */
    private fun handleSearchOnSuccess(
        loadMore: Boolean,
        data: SearchFriendBean
    ) {
        // queryId is always replaced. A null next becomes "", which sets hasSearchNext to false
        // and turns off scroll paging.
        queryId = data.queryId
        searchNext = data.next ?: ""
        hasSearchNext = (data.next?: "").isNotEmpty()
        findViewById<MxRecyclerView>(R.id.search_recycler_view).setLoadOnScroll(
            (data.next?: "").isNotEmpty()
        )
        if (loadMore) {
            if (data.itemList.isNotEmpty()) {
                // New items are appended only when the list already has data; for example, 20
                // existing plus 20 new gives notifyItemRangeInserted(20, 20).
                val oldSize = publisherList.size
                if (oldSize > 0) {
                    publisherList.addAll(data.itemList)
                    searchAdapter.notifyItemRangeInserted(oldSize, publisherList.size - oldSize)
                }
            }
            findViewById<MxRecyclerView>(R.id.search_recycler_view).showLoadMoreFooter(true)
        } else {
            if (data.itemList.isNotEmpty()) {
                showLayout(findViewById<MxRecyclerView>(R.id.search_recycler_view))
                // The list is refilled in place, so it stays the same object the adapter shows and
                // that event() scans.
                publisherList.clear()
                publisherList.addAll(data.itemList)
                searchAdapter.items = publisherList
                searchAdapter.notifyDataSetChanged()
                // The result-show event is logged only for a non-empty first page.
                WelvilorAnalyticsLogger.logFriendSearchResultShow(searchWord)

                findViewById<MxRecyclerView>(R.id.search_recycler_view).showLoadMoreFooter(true)
            } else {
                // 空搜索结果
                showLayout(getNoDataLayout())
            }
        }
    }

    /**
     * 展示成功
     */
    private fun handleSuggestOnSuccess(
        loadMore: Boolean,
        data: LocationSuggestBean
    ) {
        // Same cursor rules as the search reply: a missing next stops further suggest pages and
        // scroll paging.
        suggestNext = data.next?: ""
        hasSuggestNext = (data.next?: "").isNotEmpty()
        findViewById<MxRecyclerView>(R.id.suggest_recycler_view).setLoadOnScroll((data.next ?: "").isNotEmpty())
        if (loadMore) {
            if (data.itemList.isNotEmpty()) {
                // Appends only onto existing data; for example, 10 existing plus 10 new gives
                // notifyItemRangeInserted(10, 10).
                val oldSize = suggestList.size
                if (oldSize > 0) {
                    // 如果原本列表中有数据，则需要追加到后面
                    suggestList.addAll(data.itemList)
                    suggestAdapter.notifyItemRangeInserted(oldSize, suggestList.size - oldSize)
                }
            }
            findViewById<MxRecyclerView>(R.id.suggest_recycler_view).showLoadMoreFooter(true)
        } else {
            if (data.itemList.isNotEmpty()) {
                // The list is refilled in place for the same reason as the search list: the
                // adapter and event() share it.
                suggestList.clear()
                suggestList.addAll(data.itemList)
                suggestAdapter.items = suggestList
                suggestAdapter.notifyDataSetChanged()
                findViewById<MxRecyclerView>(R.id.suggest_recycler_view).showLoadMoreFooter(true)
                if (currentPage == 1) {
                    // 显示正常页面
                    showLayout(findViewById<MxRecyclerView>(R.id.suggest_recycler_view))
                }
            } else {
                // An empty first page shows no-results only on page 1; the search page's panels
                // are left alone.
                if (currentPage == 1) {
                    // 展示无数据布局
                    showLayout(getNoDataLayout())
                }
            }
        }
    }

    override fun clickFollow(publisherBean: PublisherBean?, position: Int) {
        // Only the first argument differs by page: 16 while searching and 20 on suggestions. Both
        // calls pass suggestList, and the callback runs track.
        if (currentPage == 2) {
            SuggestUtils.clickFollow(16, this, suggestList, publisherBean, fromStack()) {
                // 打点，搜索好友，搜索结果点击
                track(publisherBean!!)
            }
        } else {
            SuggestUtils.clickFollow(20, this, suggestList, publisherBean, fromStack()) {
                // 打点，搜索好友，搜索结果点击
                track(publisherBean!!)
            }
        }
    }

    private fun track(publisher: PublisherBean) {
        // Logs only on the search page, mapping followState 0, 1 and 2 to labels; any other value
        // logs an empty label.
        if (currentPage == 2) {
            var followState = ""
            when (publisher.followState) {
                0 -> followState = "unfollow"
                1 -> followState = "follow"
                2 -> followState = "requesting"
            }
            WelvilorAnalyticsLogger.logFriendSearchResultClicked(followState, searchWord)
        }
    }
}
