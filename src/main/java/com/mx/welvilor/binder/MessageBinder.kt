/*
 * Shows Message items as rows in a multitype RecyclerView list. The binder inflates the row layout
 * and passes each item to its view holder, which fills in the avatar, name, description, relative
 * time and video thumbnail, and wires up the touch handlers. Taps open the publisher or detail
 * screen only while the activity is alive, and each handled tap hides the unread dot and reports
 * the message as read through WelvilorApi. Long presses send the message id, kept in the row's
 * tag, along with the type to the MessageActionListener. Message.status is shared state: 0 shows
 * the dot, and hideRed sets it to 1 so later rebinds keep the dot hidden.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.HttpClient
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.message.MessageActionListener
import com.mx.welvilor.module.Message
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import java.util.HashMap

/**
 * activity may be null, so every navigation path first checks ScreenUtils2.isActivityAlive before
 * using activity!!; fromStack is passed unchanged to each screen started.
 */
class MessageBinder(
    val activity: Activity?,
    val fromStack: FromStack?,
    val iMsgLongClickCallback: MessageActionListener
) : ItemViewBinder<Message, MessageBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val root = inflater.inflate(R.layout.message_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        holder.bindData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Listeners are replaced on every bind, so each closure captures the message now shown
         * rather than one from a recycled row.
         */
        fun bindData(bean: Message) {
            // The long-click handler reads the id back from this tag, so the tag must be set
            // before any long press can happen.
            itemView.tag = bean.msgId
            // Tapping the avatar opens the publisher screen and then marks the message read;
            // nothing happens if the activity is gone.
            itemView.findViewById<RoundedImageView>(ResourceIds.user_avatar).setOnClickListener {
                if (ScreenUtils2.isActivityAlive(activity)) {
                    PublisherActivity.start(
                        activity!!,
                        bean.publisher?.id,
                        bean.publisher?.avatar,
                        bean.publisher?.name,
                        fromStack
                    )
                    hideRed(itemView.findViewById<AppCompatImageView>(ResourceIds.msg_red_dot), bean)
                }
            }
            // Shared by the thumbnail and the whole row. With no extra, nothing opens. With an
            // empty vid, type 17003 opens the publisher screen and any other type shows a
            // video-deleted toast. Otherwise the detail screen opens for that single video with
            // from type 6, carrying the comment id and the reply flag.
            val videoListener = View.OnClickListener {

                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return@OnClickListener
                }

                if (bean.extra != null) {
                    if (bean.extra!!.vid.isNullOrEmpty()) {
                        if (bean.type == "17003") {
                            PublisherActivity.start(
                                activity!!,
                                bean.publisher?.id,
                                bean.publisher?.avatar,
                                bean.publisher?.name,
                                fromStack
                            )
                        } else {
                            Toast.makeText(BaseApp.getAppContext(), R.string.message_video_deleted, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        val builder = DetailParams.newBuilder()
                        builder.setId(bean.extra!!.vid)
                        builder.setSingle(true)
                        builder.setFromType(6)
                        builder.setNotificationCId(bean.extra!!.cid)
                        builder.setNotificationReply(bean.extra!!.isReplyComment)
                        val params = builder.build()
                        DetailActivity.start(activity!!, params, fromStack)
                    }
                }
                // Runs whenever the activity is alive, even if no screen was opened, so a tap on a
                // row with no extra still clears its dot.
                hideRed(itemView.findViewById<AppCompatImageView>(ResourceIds.msg_red_dot), bean)
            }
            itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).setOnClickListener(videoListener)
            itemView.setOnClickListener(videoListener)
            itemView.setOnLongClickListener { v ->
                iMsgLongClickCallback.onMessageAction(v.tag.toString(), bean.type)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            val redDot = itemView.findViewById<AppCompatImageView>(ResourceIds.msg_red_dot)
            // Only status 0 shows the unread dot; any other value hides it.
            val status: Int
            if (bean.status == 0) {
                status = View.VISIBLE
            } else {
                status = View.GONE
            }
            redDot.visibility = status
            //userAvatar
            GlideApp.with(itemView)
                .load(bean.publisher?.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .circleCrop()
                .into(itemView.findViewById<RoundedImageView>(ResourceIds.user_avatar))
            //userName
            itemView.findViewById<AppCompatTextView>(ResourceIds.user_name).text =
                bean.publisher?.name
            //contentDesc
            itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).text =
                getContentDesc(itemView.context, bean)
            //timeDesc
            var time: String? = RelativeTimeUtils.formatRelativeTime(bean.timeSend, HttpClient.getServerTime())
            // Types 17004 and 17008 get a label before the relative time. For 17004, the label
            // depends on whether extra reports the reply should be shown, so a time of "2h"
            // becomes the reply or commented label, a space, then "2h".
            when(bean.type){
                "17004"->{
                    time = if (bean.extra?.showReplyInMessage() == true) {
                        itemView.context.getString(R.string.message_reply_your_comment)+" " + time
                    }else{
                        itemView.context.getString(R.string.message_commneted_video)+" " + time
                    }
                }
                "17008"->{
                    time=itemView.context.getString(R.string.message_mentioned_you_in_comment)+" " + time
                }
            }
            itemView.findViewById<AppCompatTextView>(ResourceIds.time_desc).text =
                time
            // The thumbnail has three states. With a vid, the image loads and the play icon shows.
            // With an extra but no vid, and a type other than 17003, a broken placeholder shows
            // without the icon. Otherwise both views are INVISIBLE, which keeps their layout
            // space.
            if (bean.extra != null && !bean.extra!!.vid.isNullOrEmpty()) {
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_play_icon).visibility =
                    View.VISIBLE
                // dontTransform loads the image without Glide's default transformation for the
                // view.
                GlideApp.with(itemView)
                    .load(bean.extra!!.image)
                    .dontTransform()
                    .into(itemView.findViewById<AppCompatImageView>(ResourceIds.video_image))


            } else if (bean.extra != null && bean.type != "17003") {
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_play_icon).visibility =
                    View.GONE
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).setImageResource(
                    R.drawable.ic_broken
                )
            } else {
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).visibility =
                    View.INVISIBLE
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_play_icon).visibility =
                    View.INVISIBLE
            }
            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_verified).visibility =
                if (bean.publisher?.isVerified == true) View.VISIBLE else View.GONE

            // A comment or mention with an empty cid is drawn gray on a gray background, matching
            // getContentDesc, which shows deletion text in that case; every other row resets to
            // white on transparent, so recycled rows do not keep the gray.
            if ((bean.type == "17004" || bean.type == "17008") && bean.extra?.cid.isNullOrEmpty()) {
                itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).setTextColor(
                    itemView.context.resources.getColor(R.color.gray_text_a4)
                )
                itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).setBackgroundColor(
                    itemView.context.resources.getColor(R.color.gray_2f)
                )
            } else {
                itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).setTextColor(
                    Color.WHITE
                )
                itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).setBackgroundColor(
                    Color.TRANSPARENT
                )
            }
        }

        /**
         * A null or unrecognized type gives an empty string. Types 17004 and 17008 return the
         * comment content when cid is present (it can itself be null) and a deletion message when
         * cid is empty.
         */
        private fun getContentDesc(context: Context, bean: Message): String? {
            val type = bean.type ?: return ""
            when (type) {
                "17001" -> return context.getString(R.string.message_like_desc)
                "17002" -> return context.getString(R.string.message_download_desc)
                "17004" -> return if (bean.extra?.cid.isNullOrEmpty()) context.getString(
                    R.string.message_commnet_delete_desc
                ) else bean.extra?.content
                "17008" -> return if (bean.extra?.cid.isNullOrEmpty()) context.getString(
                    R.string.message_mention_delete_desc
                ) else bean.extra?.content
                "17009" -> return context.getString(R.string.message_mentioned_you_in_video)
                "17003" -> return context.getString(R.string.message_follow_desc)
                else -> return ""
            }
        }

        /**
         * The dot and status change locally before the request is sent, so the row updates at once
         * whatever the server answers; the BaseResultHandler result is not used here.
         */
        private fun hideRed(view: View, message: Message) {
            view.visibility = View.GONE
            message.status = 1
            val map = HashMap<String, Any>()
            // The id is sent as an Int when the conversion succeeds; if toInt throws, the raw
            // msgId is sent instead.
            try {
                map["msgid"] = message.msgId.toInt()
            } catch (e: Exception) {
                map["msgid"] = message.msgId
            }

            map["event_type"] = message.type
            WelvilorApi.markMessagesRead(map, BaseResultHandler())
        }
    }
}
