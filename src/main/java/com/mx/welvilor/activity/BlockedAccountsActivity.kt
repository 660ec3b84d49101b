/*
 * Lists the accounts the user has blocked, loaded page by page from WelvilorApi with a cursor.
 * onRefresh resets the cursor and replaces the list, and onLoadMore appends the next page; both
 * fill the publishers list behind the MultiTypeAdapter. While the activity is registered on
 * EventBus, PublisherEvent updates change the blocked flag of the matching row in place.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.BlockedUserBinder
import com.mx.welvilor.event.PublisherEvent
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FollowListBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BlockedAccountsActivity : ActivityBase(), MxRecyclerView.OnActionListener {

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, BlockedAccountsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }

    private var adapter: MultiTypeAdapter? = null
    private val publishers = ArrayList<PublisherBean>()
    /**
     * Paging cursor. A refresh sets it to "" to request the first page, and each result then sets
     * it to the server's next value. A null or empty value after a load means there are no further
     * pages.
     */
    private var nextCursor: String? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: PublisherEvent) {
        if (event.getPublisher() == null || !ScreenUtils2.isActivityAlive(this) || adapter == null) {
            return
        }
        val list = adapter!!.items
        val info = event.getPublisher()!!
        // Only the first row with the same id is updated; if no row matches, the list is left
        // unchanged.
        for (i in list.indices) {
            val o = list[i]
            if (o is PublisherBean) {
                if (o.id == info.id) {
                    o.blocked = info.blocked
                    adapter!!.notifyItemChanged(i)
                    break
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_blocked_accounts)
        setSupportActionBar(findViewById(ResourceIds.toolbar))
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).setOnActionListener(this)
        // The adapter shares the publishers list, so clearing it or adding to it changes what the
        // adapter shows once it is notified.
        adapter = MultiTypeAdapter(publishers)
        adapter!!.register(PublisherBean::class.java, BlockedUserBinder(this))
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).adapter = adapter
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).startRefreshing()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onRefresh() {
        nextCursor = ""
        loadData(false)
    }

    override fun onLoadMore() {
        loadData(true)
    }

    private fun loadData(isLoadMore: Boolean) {
        // A load-more with no cursor left is ignored, so scrolling past the last page makes no
        // request.
        if (isLoadMore && TextUtils.isEmpty(nextCursor)) {
            return
        }

        WelvilorApi.getBlockedUsers(nextCursor, object : BaseResultHandler<FollowListBean>() {

            override fun onSuccess(bean: FollowListBean?) {
                // The callback may arrive after the activity is finishing, so views are only
                // touched while it is alive.
                if (!ScreenUtils2.isActivityAlive(this@BlockedAccountsActivity)) {
                    return
                }
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.stopRefreshing()
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.setLoadOnScroll(!TextUtils.isEmpty(bean?.next))
                // A refresh replaces the list and a load-more appends to it. For example, with 20
                // rows shown, a refresh returning 5 leaves exactly those 5.
                if (!isLoadMore) {
                    publishers.clear()
                    val followList = bean?.followList
                    findViewById<AppCompatTextView>(ResourceIds.empty_tv)?.visibility =
                        if (bean == null || followList.isNullOrEmpty()) View.VISIBLE else View.GONE
                }
                bean?.followList?.let { publishers.addAll(it) }
                // Storing next here lets the following onLoadMore continue from this page; a null
                // next stops further loads.
                nextCursor = bean?.next
                adapter?.items = publishers
                adapter?.notifyDataSetChanged()

                if (!TextUtils.isEmpty(bean?.next)) {
                    findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.showLoadMoreFooter(true)
                }
            }

            override fun onError(code: Int, message: String?) {
                if (!ScreenUtils2.isActivityAlive(this@BlockedAccountsActivity)) {
                    return
                }
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.stopRefreshing()
                // The cursor is left unchanged on error, so a later load-more requests the same
                // page again.
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.setLoadOnScroll(!TextUtils.isEmpty(nextCursor))
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.showLoadMoreFooter(false)

                if (!isLoadMore) {
                    // On a failed refresh the empty text appears only if no rows are shown; any
                    // rows already shown stay visible.
                    if (adapter?.items.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(ResourceIds.empty_tv)?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }
}
