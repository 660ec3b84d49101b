/*
 * Shows a screen where the owner of one feed item picks who may view it. The item arrives in the
 * launching Intent and is kept in feedItem. A tap on a row sends the row's position to the server
 * as the new viewPrivacy value. If the item is pinned and the private option is chosen, the item
 * is first unpinned and then the privacy update is sent. On success the row list is re-marked, the
 * change is logged, and update events are raised.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.VideoPrivacyItemBinder
import com.mx.welvilor.event.FeedItemEvent2
import com.mx.welvilor.event.FeedItemUpdateEvent
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.ItemActionListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.VideoPrivacyBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_video_permission.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class VideoPermissionActivity : ActivityBase() ,ItemActionListener<VideoPrivacyBean> {

    private var feedItem: FeedItem? = null
    private var adapter: MultiTypeAdapter? = null
    private var privacyList: ArrayList<VideoPrivacyBean>? = null
    private var loadingDialog: LoadingDialog? = null

    companion object {
        /**
         * Stores the item under the "feedItem" key, which onCreate reads back; a null item makes
         * the new screen finish at once.
         */
        fun launch(activity: Activity, item: FeedItem?, fromStack: FromStack?) {
            val intent = Intent(activity, VideoPermissionActivity::class.java)
            intent.putExtra("feedItem", item)
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_permission)
        if (intent == null) {
            finish()
            return
        }

        // 载入参数 （拿到`FeedItem`对象）
        feedItem = intent.getParcelableExtra("feedItem")
        // initOrUpdateData below relies on viewPrivacy being non-null, since it is forced with !!.
        if (feedItem == null) {
            finish()
            return
        }

        initView()
        initOrUpdateData(feedItem?.viewPrivacy!!)
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        toolbar.run {
            this@VideoPermissionActivity.setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }

        loadingDialog = LoadingDialog(this@VideoPermissionActivity)

        recycler_view.run {
            layoutManager = LinearLayoutManager(this@VideoPermissionActivity)
            // Inside run, a bare adapter means the RecyclerView's property, so the activity field
            // is set explicitly; initOrUpdateData uses that field to push rows.
            adapter = MultiTypeAdapter().also { multiTypeAdapter ->
                this@VideoPermissionActivity.adapter = multiTypeAdapter
                multiTypeAdapter.register(VideoPrivacyBean::class.java, VideoPrivacyItemBinder("video", this@VideoPermissionActivity))
            }
        }

    }

    // VideoPrivacyItemBinder reports a tap on a row through onItemLongClick.
    override fun onItemLongClick(item: VideoPrivacyBean?, position: Int) = onItemClick(item, position)

    /**
     * 更新视频隐私设置
     */
    override fun onItemClick(item: VideoPrivacyBean?, position: Int) {
        if (item == null) return
        // Row position doubles as the viewPrivacy code (0 public, 1 friends, 2 private, per the
        // mapping in updatePrivacySettings), so tapping the current setting sends nothing.
        if (feedItem?.viewPrivacy == position) return

        // Choosing private (2) on a pinned item (pin == 1) runs two requests in order: unpin, then
        // the privacy update.
        if (position == 2 && feedItem?.pin == 1) {
            unpinAndSetPrivate()
            return
        }

        val params = hashMapOf<String, Any?>("viewPrivacy" to position)
        updatePrivacySettings(params)
    }

    private fun unpinAndSetPrivate() {
        loadingDialog?.show()
        WelvilorApi.getVideoPin(feedItem?.id, 0, object : BaseResultHandler<JSONObject>() {
            override fun onSuccess(jsonObject: JSONObject?) {
                // Only a non-null body with status 0 counts as success; anything else dismisses
                // the dialog and shows the failure toast.
                if (jsonObject != null && jsonObject.optInt("status") == 0) {
                    feedItem?.run {
                        pin = 0
                    }
                    // The stored pin count drops by one but never below zero, e.g. 3 becomes 2 and
                    // 0 stays 0.
                    var pinCount = SharedPrefUtils.getInt(BaseApp.getAppContext(), "pin_count", 0)
                    if (pinCount > 0) {
                        SharedPrefUtils.putInt(BaseApp.getAppContext(), "pin_count", --pinCount)
                    }

                    EventBus.getDefault().post(FeedItemEvent2(feedItem))

                    // The unpin is already applied locally and announced before this check, so if
                    // the screen is gone only the privacy request is skipped.
                    if (!ScreenUtils2.isActivityAlive(this@VideoPermissionActivity)) return
                    val params = hashMapOf<String, Any?>("viewPrivacy" to 2)
                    updatePrivacySettings(params)
                } else {
                    loadingDialog?.dismiss()
                    ToastUtils.showToast(R.string.failed)
                }
            }

            override fun onError(code: Int, msg: String?) {
                loadingDialog?.dismiss()
                ToastUtils.showToast(R.string.failed)
            }
        })
    }

    private fun updatePrivacySettings(params: HashMap<String, Any?>) {
        loadingDialog?.show()
        WelvilorApi.addVideoView(feedItem?.id, params, object : BaseResultHandler<Void>() {
            override fun onSuccess(obj: Void?) {
                // If the screen is no longer alive, the item, list and dialog are left untouched
                // and no event is raised.
                if (!ScreenUtils2.isActivityAlive(this@VideoPermissionActivity)) {
                    return
                }
                loadingDialog?.dismiss()
                // Both callers put an Int under "viewPrivacy", so the cast holds for them.
                if (params["viewPrivacy"] != null) {
                    feedItem?.viewPrivacy = (params["viewPrivacy"] as Int)
                    // Any code outside 0 to 2 is logged with an empty label.
                    val eventValue = when (feedItem?.viewPrivacy) {
                        0 -> "public"
                        1 -> "friends"
                        2 -> "private"
                        else -> ""
                    }
                    WelvilorAnalyticsLogger.logViewPermissionSwitch(feedItem?.id, feedItem?.publisher?.id, eventValue, fromStack)
                    // Reuses the existing beans and moves the selection mark to the new value.
                    initOrUpdateData(feedItem?.viewPrivacy!!)

                    FeedItemUpdateEvent(this@VideoPermissionActivity.feedItem).onEvent()
                }
            }

            override fun onError(code: Int, msg: String?) {
                if (!ScreenUtils2.isActivityAlive(this@VideoPermissionActivity)) {
                    return
                }
                loadingDialog?.dismiss()

                ToastUtils.showToast(R.string.failed)
            }

        })
    }

    /**
     * 初始化或更新隐私选项列表
     */
    private fun initOrUpdateData(pos: Int) {
        // The first call builds one bean per title, pairing it with the subtitle at the same
        // index, so the subtitle array must be at least as long as the title array. Later calls
        // keep the beans and only reset isSelected.
        if (privacyList.isNullOrEmpty()) {
            privacyList = arrayListOf()

            val arrayPrivacyTitle = resources.getStringArray(R.array.array_video_privacy_title)
            val arrayPrivacySubtitle = resources.getStringArray(R.array.array_video_privacy_subtitle)

            for (i in 0 until arrayPrivacyTitle.size) {
                val bean = VideoPrivacyBean(arrayPrivacyTitle[i], arrayPrivacySubtitle[i])
                // For pos 1 with three titles, only the second bean is selected.
                bean.isSelected = i == pos
                privacyList?.add(bean)
            }
        } else {
            for (i in 0 until privacyList!!.size) {
                privacyList!![i].isSelected = i == pos
            }
        }

        // The whole list is rebound and redrawn, not just the two rows whose selection changed.
        adapter?.setItems(privacyList!!)
        adapter?.notifyDataSetChanged()
    }

}
