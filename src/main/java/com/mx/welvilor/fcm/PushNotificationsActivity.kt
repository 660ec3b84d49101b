/*
 * Shows a settings screen listing notification categories, each enabled or disabled, and lets the
 * user subscribe to or unsubscribe from server-side topics. Rows come from two parallel arrays of
 * labels and topics. A row is enabled only when its topic is allowed by the system notification
 * settings and is also in the local set of registered channels. A toggle goes through
 * onSwitchChanged, which either opens system settings or calls the API; notifyTopicUpdate then
 * applies the result to the local set and to the row's callback.
 */
package com.mx.welvilor.fcm

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.App
import com.mx.welvilor.BaseApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.http.HttpTask
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class PushNotificationsActivity : AppCompatActivity(), NotificationSwitchListener<NotificationConfig>, SharedPreferences.OnSharedPreferenceChangeListener {

    private val TAG = PushNotificationsActivity::class.java.simpleName

    var adapter = MultiTypeAdapter()
    /**
     * Local copy of the registered channels. initData reads it, and notifyTopicUpdate edits it
     * after a successful call so rows refresh without reloading storage.
     */
    var registerChannels = mutableSetOf<String>()

    /**
     * Row labels, read through the application's resources when the activity object is
     * constructed. Index i pairs with CHANNELS[i], so both arrays must keep the same length and
     * order.
     */
    private val NAMES = arrayOf(
        getStringRes(R.string.notify_interactions),
        getStringRes(R.string.notify_new_followers),
        getStringRes(R.string.notify_likes),
        getStringRes(R.string.notify_likes_in_comments),
        getStringRes(R.string.notify_comments),
        getStringRes(R.string.notify_replies_comments),
        getStringRes(R.string.notify_mentions),
        getStringRes(R.string.notify_video_updates),
        getStringRes(R.string.notify_videos_from_follow_account),
        getStringRes(R.string.notify_video_suggestions),
        getStringRes(R.string.notify_others),
        getStringRes(R.string.notify_customised_updates)
    )

    /**
     * Topic for each label. "normal" appears at indices 0, 7 and 10, so those three rows share one
     * topic and are drawn by NormalNotificationBinder instead of as switches.
     */
    private val CHANNELS = arrayOf(
        "normal",
        "topic_new_followers",
        "topic_likes",
        "topic_likes_in_comments",
        "topic_comments",
        "topic_replies_on_comments",
        "topic_mentions",
        "normal",
        "topic_videos_from_follow_account",
        "topic_video_suggestions",
        "normal",
        "topic_customised_updates"
    )

    private var httpTask: HttpTask? = null
    var loadingDialog: LoadingDialog? = null

    /**
     * Topic the user tried to turn on while its system channel was blocked. onStart subscribes it
     * once the user comes back from system settings.
     */
    private var pendingSubscribeChannel: String? = null

    private fun getStringRes(@StringRes stringId: Int): String {
        return App.getApp().resources.getString(stringId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_notifications)

        setSupportActionBar(findViewById(ResourceIds.toolbar))
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener { finish() }

        findViewById<RecyclerView>(ResourceIds.recycler_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ResourceIds.recycler_view).adapter = adapter

        // One item class is bound to two row binders, and ViewTypeSelector picks the binder for
        // each row.
        adapter.register(NotificationConfig::class.java)
            .to(NormalNotificationBinder(), SwitchNotificationBinder(this))
            .withClassLinker(ViewTypeSelector)

        SharedPrefUtils.getPreferences(BaseApp.getAppContext())
            .registerOnSharedPreferenceChangeListener(this)

        // The registered set must be loaded before updateData, or every row would be built as
        // disabled.
        updateRegisterChannels()
        updateData()
    }

    override fun onDestroy() {
        super.onDestroy()
        SharedPrefUtils.getPreferences(BaseApp.getAppContext())
            .unregisterOnSharedPreferenceChangeListener(this)
        httpTask?.cancel()
        loadingDialog?.dismiss()
    }

    /**
     * Example: topic_likes allowed by the system but absent from registerChannels gives a disabled
     * row. The label is passed as the channel id, and the index becomes the priority, so rows keep
     * array order.
     */
    private fun initData(): List<NotificationConfig> {
        val allowTopics =
            NotificationsHelper.getEnabledChannels(BaseApp.getAppContext())

        val list = mutableListOf<NotificationConfig>()
        for (i in NAMES.indices) {
            val topic = CHANNELS[i]
            val config = NotificationConfig.builder()
                .setChannelId(NAMES[i])
                .setTopic(topic)
                .setEnabled(allowTopics.contains(topic) && registerChannels.contains(topic))
                .setPriority(i)
                .build()
            list.add(config)
        }
        return list
    }

    private fun updateData() {
        adapter.items = initData()
        adapter.notifyDataSetChanged()
    }

    private fun updateRegisterChannels() {
        registerChannels.clear()
        registerChannels.addAll(NotificationsHelper.getRegisteredChannels())
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only the registered-channels key triggers a reload, and any other preference change is
        // ignored.
        if (TextUtils.equals(key, "register_notifications_channels")) {
            updateRegisterChannels()
            updateData()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding on every start picks up changes the user made in system notification
        // settings.
        updateData()

        if (!TextUtils.isEmpty(pendingSubscribeChannel)) {
            doUpdateTopicSubscribe(pendingSubscribeChannel!!, true,
                object : NotificationsHelper.NotificationCallback {
                    override fun onResult(subscribe: Boolean, result: Boolean) {
                        if (result) {
                            updateData()
                        }
                    }
                })
            // Cleared as soon as the request starts, not when it finishes, so a failed subscribe
            // is not retried on a later onStart.
            pendingSubscribeChannel = null
        }
    }

    /**
     * enabled is the requested new state, the opposite of the row's current one. The method
     * returns false when the system channel is off, after opening settings, and only remembers the
     * topic when turning it on. It returns true when the API call was attempted.
     */
    override fun onSwitchChanged(item: NotificationConfig, listener: NotificationsHelper.NotificationCallback): Boolean {
        val enabled = !item.isEnabled
        if (!NotificationsHelper.isChannelEnabled(BaseApp.getAppContext(), item.topic)) {
            if (enabled) {
                pendingSubscribeChannel = item.topic
            }
            NotificationsHelper.openNotificationSettings(this, item.topic)
            return false
        } else {
            doUpdateTopicSubscribe(item.topic, enabled, listener)
        }
        return true
    }

    private fun doUpdateTopicSubscribe(channel: String, subscribe: Boolean,
                                       listener: NotificationsHelper.NotificationCallback?) {
        // With no network the method returns after a toast, and the listener is never called.
        if (!NetworkStateWatcher.isNetworkAvailable(App.getApp())) {
            ToastUtils.showToast(R.string.looks_like_not_connected)
            return
        }

        // Each call replaces the previous dialog and task, so onDestroy and notifyTopicUpdate only
        // dismiss or cancel the latest ones.
        loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()

        Logger.debug(TAG, "start update topic:$channel\tsubscribe:$subscribe")
        httpTask = WelvilorApi.updateChannelSubscription(channel, subscribe,
            object : BaseResultHandler<Void?>() {
                override fun onSuccess(value: Void?) {
                    // A server success counts as success only if isChannelAllowed accepts the
                    // channel with the requested state passed as 1 or 0.
                    if (NotificationsHelper.isChannelAllowed(channel, if (subscribe) 1 else 0)) {
                        notifyTopicUpdate(listener, channel, subscribe, true)
                    } else {
                        notifyTopicUpdate(listener, channel, subscribe, false)
                    }
                }

                override fun onError(error: Int, errMessage: String?) {
                    notifyTopicUpdate(listener, channel, subscribe, false)
                }

            })
    }

    /**
     * Final step of every completed request. It hides the dialog and, on success, updates
     * registerChannels and persists the state through setChannelEnabled. The listener hears the
     * outcome in both cases.
     */
    private fun notifyTopicUpdate(listener: NotificationsHelper.NotificationCallback?,
                          channel: String,
                          subscribe: Boolean,
                          success: Boolean) {
        loadingDialog?.dismiss()
        if (success) {
            if (subscribe) {
                registerChannels.add(channel)
            } else {
                registerChannels.remove(channel)
            }
            NotificationsHelper.setChannelEnabled(subscribe, channel)
        }
        listener?.onResult(subscribe, success)
        Logger.debug(TAG, "update topic:topic:$channel\tsubscribe:$subscribe\tresult:$success")
    }

    /**
     * A row with topic "normal" gets the plain binder, and every other topic gets the switch
     * binder. Both classes must match the binders registered in onCreate.
     */
    private object ViewTypeSelector : ClassLinker<NotificationConfig> {

        override fun index(position: Int, item: NotificationConfig): Class<out ItemViewBinder<NotificationConfig, *>> {
            return when (item.topic) {
                "normal" -> NormalNotificationBinder::class.java
                else -> SwitchNotificationBinder::class.java
            }
        }

    }
}
