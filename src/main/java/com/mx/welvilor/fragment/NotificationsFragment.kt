/*
 * Shows a paged list of message overviews in a recycler view, with an optional
 * notification-permission tip at the top, and loads pages of 10 through WelvilorApi using a next
 * cursor sent back by the server. Refresh resets the cursor and replaces the list, while load-more
 * appends and stops once the cursor is empty. The messages list is the adapter's own backing list,
 * so wrapNotificationTip edits it in place to insert the tip at index 0 or drop it. onResume and a
 * preference listener keep the tip in step with the stored flag and the system notification
 * permission. An EventBus subscription clears video ids from messages when a video is removed.
 */
package com.mx.welvilor.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.BaseApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.MessageOverviewBinder
import com.mx.welvilor.event.IntValueEvent
import com.mx.welvilor.event.RemoveVideoEvent
import com.mx.welvilor.fcm.NotificationTip
import com.mx.welvilor.fcm.NotificationsHelper
import com.mx.welvilor.fcm.TipNotificationBinder
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.Message
import com.mx.welvilor.module.MessageOverview
import com.mx.welvilor.module.MessageOverviewList
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.DialogLifecycleObserver
import com.mx.welvilor.utils.ElapsedTimer
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationsFragment : FromStackFragment(), MxRecyclerView.OnActionListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    private var adapter: MultiTypeAdapter? = null
    /**
     * Paging cursor from the last response; on refresh an empty value asks for the first page, and
     * on load-more it means there are no further pages.
     */
    private var next: String? = null
    /**
     * Copy of the stored preference; while it is false, wrapNotificationTip leaves the list
     * untouched.
     */
    private var tipEnabled = true
    /**
     * Backing list handed to the adapter; it holds loaded items plus the tip at index 0 when the
     * tip is shown.
     */
    private val messages = arrayListOf<Any>()
    /**
     * Last value read for the system notification permission; the tip is shown only while this is
     * false.
     */
    private var notificationsAllowed = true
    private var notificationTip: NotificationTip? = null
    private val size = 10

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister in onDestroyView, which checks isRegistered first.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setOnActionListener(this)
        // The adapter wraps messages directly, so later edits to messages, including adding the
        // tip, appear after a notify call.
        adapter = MultiTypeAdapter(messages)
        adapter!!.register(MessageOverview::class.java, MessageOverviewBinder(activity, getFromStack()))
        adapter!!.register(NotificationTip::class.java, TipNotificationBinder(activity!!))
        recyclerView.adapter = adapter
        view.findViewById<Toolbar>(ResourceIds.tool_bar)!!.apply {
            title = this@NotificationsFragment.resources.getString(R.string.notifications)
        }
        view.findViewById<Toolbar>(ResourceIds.tool_bar)!!.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            // High-resolution devices get a top margin equal to the status bar height, with 24dp
            // converted to pixels passed as the second argument; all other devices get no margin.
            if (ScreenUtils2.isHighResolutionDevice()) {
                val statusHeight = ScreenUtils2.getStatusBarHeight(
                    BaseApp.getAppContext(),
                    ScreenUtils2.dpToPx(24f)
                )
                layoutParams.topMargin = statusHeight
            } else {
                layoutParams.topMargin = 0
            }
            this.layoutParams = layoutParams
        }
        // Tip state is set up before the first refresh so that the first successful page can place
        // the tip.
        initNotificationPermissionTip()
        recyclerView.startRefreshing()
    }

    /**
     * notificationTip is created only when the preference is on, and the listener that can switch
     * the flag back on is registered only here. So tipEnabled is never true while the tip
     * is null.
     */
    private fun initNotificationPermissionTip() {
        tipEnabled = SharedPrefUtils.getBoolean(
            BaseApp.getAppContext(),
            "key_show_notification_permission_tip",
            true
        )
        if (tipEnabled) {
            this.notificationTip = NotificationTip()
            notificationsAllowed = NotificationsHelper.areNotificationsEnabled()
            SharedPrefUtils.getPreferences(BaseApp.getAppContext())
                .registerOnSharedPreferenceChangeListener(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lifecycle.addObserver(
            DialogLifecycleObserver(
                activity,
                childFragmentManager,
                getFromStack(),
                ELEM
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // The timer started in onPause is stopped here, and its result is sent with the
        // screen-view log.
        WelvilorAnalyticsLogger.logScreenViewed(
            ELEM,
            ElapsedTimer.getTimer(ELEM).stop()
        )
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<MxRecyclerView>(ResourceIds.recycler_view).stopRefreshing()
        ElapsedTimer.getTimer(ELEM).start()
    }

    override fun onResume() {
        super.onResume()
        // Permission may have changed in system settings while the screen was paused, so it is
        // read again and the tip is added or removed to match.
        if (tipEnabled) {
            notificationsAllowed = NotificationsHelper.areNotificationsEnabled()
            checkAndUpdateNotificationTip()
        }
    }

    private fun checkAndUpdateNotificationTip() {
        @Suppress("UNCHECKED_CAST")
        val data = wrapNotificationTip(adapter!!.items as MutableList<Any>)
        if (data.first) {
            adapter!!.notifyDataSetChanged()
        }
    }

    // Adds or removes the permission tip at the top of the list; first is true when the list changed.
    private fun wrapNotificationTip(list: MutableList<Any>): Pair<Boolean, List<*>> {
        if (!tipEnabled) {
            return Pair(false, list)
        }
        var changed: Boolean
        // Example: with permission granted and the tip at index 0, the tip is removed and changed
        // is true; with permission denied and no tip present, the tip goes to index 0 ahead of the
        // first message and changed is true.
        if (notificationsAllowed) {
            changed = list.contains(notificationTip!!)
            if (changed) {
                list.remove(notificationTip!!)
            }
        } else if (!list.contains(notificationTip!!)) {
            list.add(0, notificationTip!!)
            changed = true
        } else {
            changed = false
        }
        return Pair(changed, list)
    }

    override fun onRefresh() {
        // An empty cursor asks the server for the first page.
        next = ""
        loadData(false)
    }

    override fun onLoadMore() {
        loadData(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        SharedPrefUtils.getPreferences(BaseApp.getAppContext())
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    private fun loadData(isLoadMore: Boolean) {
        if (isLoadMore) {
            // An empty cursor on load-more means the last page has already been loaded.
            if (TextUtils.isEmpty(next)) return
        }
        WelvilorApi.getMessageOverview(
            next,
            size,
            false,
            object : BaseResultHandler<MessageOverviewList?>() {
                override fun onSuccess(messageList: MessageOverviewList?) {
                    // A response that arrives after the activity is gone is dropped.
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return
                    }
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.stopRefreshing()
                    // Loading on scroll stays on only while the response carries a non-empty next
                    // cursor.
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.setLoadOnScroll(
                            !messageList?.next.isNullOrEmpty()
                        )
                    // A first-page result replaces the list and removes the tip along with it; the
                    // wrapNotificationTip call below adds the tip back if it is still needed.
                    if (!isLoadMore) {
                        messages.clear()
                        IntValueEvent(0).onEvent()
                    }
                    messageList?.list?.let {
                        messages.addAll(it)
                    }
                    next = messageList?.next
                    // wrapNotificationTip returns the same messages list it was given, so this
                    // assigns the adapter the list it already holds, now with the tip placed.
                    adapter?.items = wrapNotificationTip(messages).second
                    adapter?.notifyDataSetChanged()
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.showLoadMoreFooter(true)
                }

                override fun onError(code: Int, message: String?) {
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return
                    }
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.stopRefreshing()
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.setLoadOnScroll(!next.isNullOrEmpty())
                    view?.findViewById<MxRecyclerView>(ResourceIds.recycler_view)
                        ?.showLoadMoreFooter(false)
                    // The empty view appears only when a first-page load fails and the adapter has
                    // no items; a list holding only the tip does not count as empty.
                    if (!isLoadMore) {
                        if (adapter?.items.isNullOrEmpty()) {
                            view?.findViewById<AppCompatTextView>(ResourceIds.empty_tv)
                                ?.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    override fun getFrom(): From {
        return FromFactory.notification()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: RemoveVideoEvent) {
        updateRemoveState(event.feedItemId)
    }

    private fun updateRemoveState(mediaId: String?) {
        if (TextUtils.isEmpty(mediaId)) {
            return
        }
        if (messages.isEmpty()) {
            return
        }
        // Every Message whose extra vid matches has its vid cleared, but only the index of the
        // first match is kept. Example: with 10 items and matches at 3 and 7, items 3 through 9
        // are refreshed by notifyItemRangeChanged(3, 7).
        val size: Int = messages.size
        var position: Int = -1
        var hadChanged = false
        for (i in 0 until size) {
            val message = messages.get(i)
            if (message is Message) {
                val msg: Message? = message
                if (TextUtils.equals(msg!!.extra.vid, mediaId)) {
                    msg.extra.vid = null
                    if (!hadChanged) {
                        position = i
                        hadChanged = true
                    }
                }
            }
        }
        if (position >= 0) {
            adapter?.notifyItemRangeChanged(position, messages.size - position)
        }
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
        // Any change to the tip flag removes the tip from the list; if the flag is turned back on,
        // onResume or the next loaded page can add the tip again through wrapNotificationTip.
        if (TextUtils.equals(key, "key_show_notification_permission_tip")) {
            this.tipEnabled = SharedPrefUtils.getBoolean(
                BaseApp.getAppContext(),
                key, true
            )
            adapter?.let {
                if (this.notificationTip != null) {
                    val items = it.items
                    val notificationTip = this.notificationTip!!
                    if (items.contains(notificationTip)) {
                        @Suppress("UNCHECKED_CAST")
                        (items as MutableCollection<Any>).remove(notificationTip)
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Screen name used for analytics, the elapsed timer and the dialog lifecycle observer.
         */
        private val ELEM: String = "notification"
    }
}
