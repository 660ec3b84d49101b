/*
 * Binds each message channel summary to a list row. onBindViewHolder hands the item to
 * ViewHolder.bindData, which fills in the avatar, name, tag, unread badge and a preview of the
 * newest message. Tapping a row opens the merged message screen for the channel's type, but only
 * while the host activity is alive. The tap also logs the click and clears the unread badge on
 * both the model and the view.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mx.welvilor.GlideApp
import com.mx.welvilor.api.HttpClient
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.message.MessageMergeActivity
import com.mx.welvilor.message.MessageRouter
import com.mx.welvilor.module.MessageOverview
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.message_overview_item.view.*
import me.drakeet.multitype.ItemViewBinder

/**
 * Every row this binder creates shares the same activity and stack; the activity is dereferenced
 * only after the aliveness check at click time.
 */
class MessageOverviewBinder(
    val activity: Activity?,
    val fromStack: FromStack?
) : ItemViewBinder<MessageOverview, MessageOverviewBinder.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: MessageOverview) {
            // Glide shows the gray placeholder while the avatar loads and the plain avatar when
            // item.img is null.
            GlideApp.with(itemView.context)
                .load(item.img)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.ic_avatar_gray)
                .fallback(R.drawable.ic_avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(itemView.msg_merge_avatar)

            itemView.msg_merge_name.text = item.name
            // Each view's visibility is set in both branches because recycled holders would
            // otherwise keep the previous row's state.
            if (item.tag.isNullOrEmpty()) {
                itemView.msg_tag.visibility = View.GONE
            } else {
                itemView.msg_tag.text = item.tag
                itemView.msg_tag.visibility = View.VISIBLE
            }
            if (item.count > 0) {
                itemView.msg_count.visibility = View.VISIBLE
                // Counts from 1 to 99 are shown as the number, and 100 or more collapse to "99+".
                // For example, 250 shows "99+".
                itemView.msg_count.text = if (item.count < 100) item.count.toString() else "99+"
            } else {
                itemView.msg_count.visibility = View.GONE
            }

            // Only the first msgList entry is previewed, and its send time is formatted relative
            // to the server clock, not the device clock.
            if (item.msgList == null || item.msgList.isEmpty()) {
                itemView.msg_abstract_title.visibility = View.GONE
                itemView.msg_abstract_title_time.visibility = View.GONE
            } else {
                itemView.msg_abstract_title.visibility = View.VISIBLE
                itemView.msg_abstract_title_time.visibility = View.VISIBLE
                itemView.msg_abstract_title.text = item.msgList[0].title
                itemView.msg_abstract_title_time.text =
                    "·" + RelativeTimeUtils.formatRelativeTime(
                        item.msgList[0].timeSend,
                        HttpClient.getServerTime()
                    )
            }


            itemView.setOnClickListener {
                if (ScreenUtils2.isActivityAlive(activity)) {
                    // If the type has no mapped activity class, the tap does nothing: nothing is
                    // launched or logged, and the badge stays.
                    MessageRouter.getActivityClass(item.type)?.let { it1 ->
                        MessageMergeActivity.launch(
                            activity!!,
                            it1,
                            item,
                            fromStack
                        )
                        WelvilorAnalyticsLogger.logMsgChannelClicked(
                            item.type,
                            item.name,
                            item.count
                        )
                        // Zeroing the count on the model keeps the badge hidden if this row is
                        // rebound later.
                        item.count = 0
                        itemView.msg_count.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.message_overview_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MessageOverview) {
        holder.bindData(item)
    }
}
