/*
 * Shows a paged list of publishers tied to one merged message, loaded from the server by message
 * id and type, and keeps their follow state current. start() passes the id and type as extras.
 * onCreate reads them, picks the toolbar title and binds a MultiTypeAdapter over dataList. The
 * list's onRefresh and onLoadMore callbacks both go through loadData. They share the `next`
 * cursor: a refresh resets it, each successful response stores the server's value, and load-more
 * stops when it is empty. Follow-state events arrive over EventBus between onCreate and onDestroy
 * and are applied to the matching row by id.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.FollowingListBinder
import com.mx.welvilor.event.IntValueEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FollowListBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ScreenUtils2
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_message_merge.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageMergeMoreActivity : ActivityBase(), MxRecyclerView.OnActionListener,
    FollowingListBinder.OnFollowStateChangedListener {

    private var msgId: String? = null
    /**
     * Default type, also used in onCreate when the extra is missing; "17003" selects the followers
     * title.
     */
    private var type = "17003"
    private var next: String? = null
    private val dataList = ArrayList<PublisherBean>()
    /**
     * Page size sent with every request.
     */
    private val size = 10
    private var adapter: MultiTypeAdapter? = null
    private val fromType = 6

    companion object {
        fun start(activity: Activity, msgId: String?, type: String?) {
            activity.startActivity(Intent(activity, MessageMergeMoreActivity::class.java)
                .apply {
                    // With CLEAR_TOP, an existing instance in the task has the activities above it
                    // cleared instead of being stacked again.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("msgId", msgId)
                    putExtra("type", type)
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        msgId = intent.getStringExtra("msgId")
        type = intent.getStringExtra("type") ?: "17003"
        setContentView(R.layout.activity_message_merge)
        // "17005" gives the likes-and-comments title, "17003" the followers title, and any other
        // type falls back to the likes title.
        tool_bar.title = when (type) {
            "17005" -> getString(R.string.message_likes_comment_list_title)
            "17003" -> getString(R.string.message_followers_list_title)
            else -> getString(R.string.message_likes_list_title)
        }
        setSupportActionBar(tool_bar)
        tool_bar.setNavigationOnClickListener { finish() }
        adapter = MultiTypeAdapter(dataList)
        adapter?.register(PublisherBean::class.java,
            FollowingListBinder(this, this,
                UserManager.getUserInfo()?.id, "following", fromType, fromStack))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setOnActionListener(this)
        recycler_view.adapter = adapter
        recycler_view.startRefreshing()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        // Ignores events once the activity is gone or before any rows are loaded. The event must
        // carry a non-null publisher.
        if (ScreenUtils2.isActivityAlive(this) && dataList.isNotEmpty()) {
            updateFollowState(event.publisher!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onFollowStateChanged(publisher: PublisherBean?) {
    }

    private fun updateFollowState(publisherBean: PublisherBean) {
        // Linear scan by id: only the first matching row is updated before breaking, and a
        // publisher not in the list changes nothing.
        for (index in 0 until dataList.size) {
            if (dataList[index].id != publisherBean.id) {
                continue
            }
            dataList[index].followState = publisherBean.followState
            adapter?.notifyItemChanged(index, false)
            break
        }
    }

    override fun onRefresh() {
        // An empty cursor requests the first page. Until a response sets a cursor, load-more calls
        // also return early.
        next = ""
        loadData(false)
    }

    override fun onLoadMore() {
        loadData(true)
    }

    private fun loadData(isLoadMore: Boolean) {
        // Nothing more to load once the server returned no cursor
        if (isLoadMore && next.isNullOrEmpty()) {
            return
        }
        WelvilorApi.getMessageFollowList(msgId, type, next, size,
            object : BaseResultHandler<FollowListBean>() {
                override fun onSuccess(result: FollowListBean?) {
                    if (!ScreenUtils2.isActivityAlive(this@MessageMergeMoreActivity)) {
                        return
                    }
                    recycler_view?.stopRefreshing()
                    // Scroll loading stays enabled only while the server returns a non-empty
                    // cursor for the next page.
                    recycler_view?.setLoadOnScroll(!result?.next.isNullOrEmpty())
                    // A refresh replaces the rows and toggles the empty view, while load-more only
                    // appends.
                    if (!isLoadMore) {
                        dataList.clear()
                        val list = result?.followList
                        if (!list.isNullOrEmpty()) {
                            empty_tv?.visibility = View.GONE
                        } else {
                            empty_tv?.visibility = View.VISIBLE
                        }
                        // Posts an IntValueEvent with value 0 after every successful refresh.
                        IntValueEvent(0).onEvent()
                    }
                    result?.followList?.let {
                        dataList.addAll(it)
                    }
                    next = result?.next
                    adapter?.items = dataList
                    adapter?.notifyDataSetChanged()
                    recycler_view?.showLoadMoreFooter(true)
                }

                override fun onError(errorCode: Int, message: String?) {
                    if (!ScreenUtils2.isActivityAlive(this@MessageMergeMoreActivity)) {
                        return
                    }
                    recycler_view?.stopRefreshing()
                    // A failure keeps the previous cursor, so a later load-more retries the same
                    // page.
                    recycler_view?.setLoadOnScroll(!next.isNullOrEmpty())
                    recycler_view?.showLoadMoreFooter(false)
                    // The empty view appears only when a refresh fails with nothing already shown.
                    if (!isLoadMore && adapter?.items.isNullOrEmpty()) {
                        empty_tv?.visibility = View.VISIBLE
                    }
                }
            }
        )
    }
}
