/*
 * Shows one user's follower or following list, paged from FollowRequests into a MultiTypeAdapter
 * that renders each PublisherBean through FollowingListBinder. Once the view exists and the page
 * is visible, the list refresh starts. Refresh and scroll-to-end both go through loadData, which
 * blocks overlapping requests and hands a callback to doLoad. The callback rebuilds or extends the
 * shared followList and the paging cursor, and toggles the empty text and the offline banner.
 * EventBus events and a NetworkMonitor keep the list current after loading: they update or insert
 * rows, remove rows and reload on reconnect.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.BaseApp
import com.mx.welvilor.binder.FollowingListBinder
import com.mx.welvilor.event.FollowerIdEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.http.DefaultCallback
import com.mx.welvilor.api.FollowRequests
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FollowListBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.network.NetworkMonitor
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ViewAnimUtils
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.fragment_following_list.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowingListFragment : FromStackFragment(), FollowingListBinder.OnFollowStateChangedListener {

    /**
     * Any value other than "follower" is handled as the following list, both for the empty text
     * and for getFrom.
     */
    private lateinit var followType: String // following 正常, follower 粉丝用户
    private var userId: String? = null

    private var adapter: MultiTypeAdapter? = null
    /**
     * Set once the first request has gone out, so initView does not start a second first-page
     * refresh.
     */
    private var loaded = false
    private var viewCreated = false
    /**
     * True while a request is in flight; cleared first in both callback paths so a later load is
     * not blocked.
     */
    private var isLoading = false
    private var networkMonitor: NetworkMonitor? = null

    companion object {
        fun newInstance(userId: String, followingType: String, fromStack: FromStack?): FollowingListFragment {
            val args = Bundle()
            val fragment = FollowingListFragment()
            args.putString("userId", userId)
            args.putString("following_type", followingType)
            fragment.arguments = args
            // The same Bundle object is already attached as the arguments, so writing the
            // FromStack into it afterwards still reaches the fragment.
            FromStack.putToBundle(args, fromStack)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing type falls back to "follower"; a missing or empty userId closes the host
            // activity and skips EventBus registration.
            followType = arguments!!.getString("following_type", "follower")
            userId = arguments!!.getString("userId")
            if (userId.isNullOrEmpty()) {
                activity?.finish()
                return
            }
        }
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewCreated = true
        return inflater.inflate(R.layout.fragment_following_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first so the adapter and refresh listener exist before initView starts
        // the list refreshing.
        initData()
        initView()
        networkMonitor = NetworkMonitor(BaseApp.getAppContext(), networkListener)
        networkMonitor!!.register()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before the view exists; initView's viewCreated check makes that call a
        // no-op.
        initView()
    }

    private fun initData() {
        recycler_view.layoutManager = LinearLayoutManager(context)
        adapter = MultiTypeAdapter()
        val binder = FollowingListBinder(activity, this, userId, followType, 9, fromStack)
        adapter?.register(PublisherBean::class.java, binder)
        recycler_view.adapter = adapter
        recycler_view.setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onRefresh() {
                loadData(false)
            }

            override fun onLoadMore() {
                recycler_view?.stopRefreshing()
                loadData(true)
            }
        })
        val userInfo = UserManager.getUserInfo()
        val currentUserId = userInfo?.id
        // Picks one of four texts: the own-account versions apply when userId matches the
        // logged-in user's id.
        empty_tv.text = if (followType == "follower") {
            if (userId == currentUserId) {
                getString(R.string.empty_followers)
            } else {
                getString(R.string.user_empty_followers)
            }
        } else {
            if (userId == currentUserId) {
                getString(R.string.empty_following)
            } else {
                getString(R.string.user_empty_following)
            }
        }
    }

    private fun getCallBack(loadMore: Boolean): DefaultCallback<FollowListBean?> {
        return object : DefaultCallback<FollowListBean?>() {
            override fun onSuccess(result: FollowListBean?) {
                isLoading = false
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                hideTurnInternet()
                recycler_view.stopRefreshing()
                // Paging on scroll stays enabled only while the server returns a non-empty next
                // cursor; for example, a next of "" turns it off and sets hasNext to false.
                recycler_view.setLoadOnScroll(!result?.next.isNullOrEmpty())
                // A first-page result replaces the list, so stale rows go before the new page is
                // added; a load-more result is appended.
                if (!loadMore) {
                    followList.clear()
                    if (emptyList(result)) {
                        showEmptyLayout("successEmptyList")
                    } else {
                        hideEmptyLayout()
                    }
                }
                hasNext = result?.next != null && result.next.isNotEmpty()
                next = result?.next
                if (result?.followList != null) {
                    followList.addAll(result.followList)
                }

                // The adapter is given followList itself, so later in-place edits to followList
                // stay in step with adapter positions.
                adapter?.items = followList
                adapter?.notifyDataSetChanged()
                recycler_view.showLoadMoreFooter(true)
            }

            override fun onError(errorCode: Int, message: String?) {
                isLoading = false
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                recycler_view.stopRefreshing()
                // On failure the previous paging state is kept, so the user can retry by scrolling
                // again.
                recycler_view.setLoadOnScroll(hasNext)
                recycler_view.showLoadMoreFooter(false)
                val connected = checkNetWorkState()
                // The empty text is shown only when online, on a first-page load, with nothing on
                // screen; offline, checkNetWorkState shows the network banner instead.
                if (connected && !loadMore && emptyPage()) {
                    showEmptyLayout(message)
                }
            }
        }
    }

    protected fun loadData(loadMore: Boolean) {
        if (isLoading) {
            return
        }
        // hasNext starts true, so the first load-more is allowed before any cursor has been seen.
        if (loadMore && !hasNext) {
            return
        }
        isLoading = true
        doLoad(loadMore, followType, getCallBack(loadMore))
        loaded = true
    }

    override fun getFrom(): From {
        return if (followType == "follower") {
            FromFactory.myFollowers()
        } else {
            FromFactory.myFollowing()
        }
    }

    open fun hideEmptyLayout() {
        empty_tv.visibility = View.GONE
    }

    private var networkListener: NetworkMonitor.Listener = object :
        NetworkMonitor.Listener {
        override fun onNetworkChanged(
            oldPair: Pair<Int?, Boolean?>?,
            newPair: Pair<Int?, Boolean?>?
        ) {
            // Any network change reloads the first page, but only when the device is online and no
            // rows are shown, so a filled list is never reset.
            if (ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext()) && emptyPage()) {
                ViewAnimUtils.fadeOutAll(turnInternet)
                loadData(false)
            }
        }
    }


    open fun doLoad(
        loadMore: Boolean,
        followType: String,
        callBack: DefaultCallback<FollowListBean?>
    ) {
        if (userId.isNullOrEmpty()) {
            // Falls back to the logged-in user's id when no userId was given.
            val user = UserManager.getUserInfo()
            userId = user?.id
        }
        // FollowRequests keeps one cursor for every list, and the other tab's load replaces it,
        // so this list's own cursor is put back before paging.
        if (loadMore) {
            FollowRequests.setLoadNext(next)
        }
        FollowRequests.fetchFollowList(loadMore, userId!!, followType, callBack)
    }

    private val followList: ArrayList<PublisherBean> = ArrayList()
    private var hasNext = true
    private var next: String? = null

    private fun emptyPage(): Boolean {
        // Counts as empty when the adapter has no items yet or does not exist.
        return adapter?.items.isNullOrEmpty()
    }

    private fun emptyList(result: FollowListBean?): Boolean {
        return result == null || result.followList == null || result.followList.isEmpty()
    }

    private fun checkNetWorkState(): Boolean {
        return if (!ConnectivityUtils.isNetworkAvailable(context)) {
            // The banner is shown only over an empty page; rows already loaded stay visible while
            // offline.
            if (emptyPage()) {
                ViewAnimUtils.fadeIn(turnInternet)
                tv_turn_internet.setOnClickListener { NetworkSettings.openNetworkSettings(activity) }
                WelvilorAnalyticsLogger.logTabSelection("Following")
            }
            false
        } else {
            hideTurnInternet()
            true
        }
    }

    private fun hideTurnInternet() {
        // Checking visibility first avoids replaying the fade-out when the banner is already gone.
        if (turnInternet.visibility != View.GONE) {
            ViewAnimUtils.fadeOutAll(turnInternet)
        }
    }

    // Starts the first load once the view exists and the page is visible
    private fun initView() {
        if (viewCreated && !loaded && isVisible) {
            recycler_view.startRefreshing()
        }
    }

    /**
     * Releases the monitor that onViewCreated set up, so a recreated view registers only its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        networkMonitor?.release()
    }

    /**
     * Releases what onCreate set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onFollowStateChanged(publisher: PublisherBean?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        // Events are dropped without a publisher, after the activity has gone, or before any rows
        // have loaded.
        if (event.publisher == null) {
            return
        }
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        if (followList.isEmpty()) {
            return
        }
        updateFollowState(event.publisher!!)
    }


    private fun updateFollowState(publisherBean: PublisherBean) {
        // Rows are matched by publisher id; when the publisher is present, only its followState is
        // copied into the existing row.
        val index = followList.indexOfFirst { it -> TextUtils.equals(it.id, publisherBean.id) }
        if (index >= 0) {
            followList[index].followState = publisherBean.followState
            // The false payload lets the binder do a partial rebind of the row instead of a full
            // one.
            adapter?.notifyItemChanged(index, false)
        } else if (TextUtils.equals(followType, "following") && publisherBean.followState == 1) {
            followList.add(0, publisherBean)
            adapter?.notifyItemInserted(0)
            recycler_view.smoothScrollToPosition(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: FollowerIdEvent) {
        val id = event.getId()
        if (id.isNullOrEmpty()) {
            return
        }
        if (followList.isEmpty() || !ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        // Only the first row with a matching id is removed, then the loop returns.
        for (i in 0 until followList.size) {
            if (TextUtils.equals(event.getId(), followList[i].id)) {
                adapter?.apply {
                    if (i >= 0 && i < items.size) {
                        // adapter.items is the followList instance set in the success callback, so
                        // this removal also takes the row out of followList.
                        items.removeAt(i)
                        notifyItemRemoved(i)
                    }
                }
                return
            }
        }
    }

    open fun showEmptyLayout(errMsg: String?) {
        // The success path passes "successEmptyList" as errMsg, so the logged reason tells an
        // empty result apart from a server error message.
        ViewAnimUtils.fadeIn(empty_tv)
        WelvilorAnalyticsLogger.logLoadFailedShow("Following", errMsg)
    }

}
