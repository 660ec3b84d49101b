/*
 * Renders one merged like notification row in a multitype RecyclerView list: avatar, name,
 * relative time, video thumbnail and a strip of up to three liker avatars. The binder inflates the
 * row, and each bind resets every view's state and attaches click handlers that open the video
 * detail, a publisher page or the full liker list. Tapping the row or thumbnail, or opening a
 * publisher page, hides the unread dot, sets the item's status and sends a batch read request.
 * Long presses go through the binder itself, which reads the message id stored in the row's tag.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.MessageMergeMoreActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.HttpClient
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.message.MessageActionListener
import com.mx.welvilor.module.Message
import com.mx.welvilor.module.MessageExtraUser
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The activity may be null, so each click handler first checks that it is alive and returns early
 * when it is not.
 */
class MessageMergeLikeBinder(private val activity: Activity?, private val fromStack: FromStack?,
                             private val iMsgLongClickCallback: MessageActionListener) : ItemViewBinder<Message, MessageMergeLikeBinder.ViewHolder>(), View.OnLongClickListener {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Message) {
            // onLongClick has no item, only the view, so the message id is kept in the tag for it
            // to read back.
            itemView.tag = item.msgId
            itemView.findViewById<RoundedImageView>(ResourceIds.user_avatar).setOnClickListener{
                toPublisher(activity, item, item.publisher?.id, item.publisher?.avatar, item.publisher?.name)
            }
            // One listener serves both the row and the thumbnail. With no video id it shows a
            // toast instead of opening the detail, but it still marks the message read. It marks
            // nothing when the activity is not alive.
            val onClick = View.OnClickListener {
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return@OnClickListener
                }
                val videoId = item.extra?.vid
                if (!videoId.isNullOrEmpty()) {
                    val params = DetailParams.newBuilder().apply {
                        setId(videoId)
                        setSingle(true)

                        setFromType(6)
                        setNotificationCId(item.extra.cid)
                        // The reply flag is true only when the level is exactly the string "2".
                        setNotificationReply(item.extra.level == "2")
                    }.build()

                    DetailActivity.start(activity!!, params, fromStack)
                } else {
                    Toast.makeText(BaseApp.getAppContext(), R.string.message_video_deleted, Toast.LENGTH_SHORT).show()
                }
                // 设置消息为已读状态
                hideRed(item)
            }

            itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).setOnClickListener(onClick)
            itemView.setOnClickListener(onClick)

            // Every row shares the binder as its long-click listener rather than getting a
            // per-item lambda.
            itemView.setOnLongClickListener(this@MessageMergeLikeBinder)
            itemView.findViewById<AppCompatImageView>(ResourceIds.msg_red_dot).apply {
                // Status 0 shows the dot. hideRed sets status to 1, so a later bind of the same
                // item keeps the dot hidden.
                visibility = if (item.status == 0) View.VISIBLE else View.GONE
            }
            GlideApp.with(itemView).load(item.publisher?.avatar).placeholder(R.drawable.ic_avatar_gray).error(R.drawable.ic_avatar).circleCrop().into(itemView.findViewById<RoundedImageView>(ResourceIds.user_avatar))
            itemView.findViewById<AppCompatTextView>(ResourceIds.user_name).apply {
                text = item.publisher?.name
            }
            itemView.findViewById<AppCompatTextView>(ResourceIds.time_desc).apply {
                // The time is measured against the server clock, not the device clock.
                text = RelativeTimeUtils.formatRelativeTime(item.timeSend, HttpClient.getServerTime())
            }
            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_verified).apply {
                visibility = if (item.publisher?.isVerified() == true) View.VISIBLE else View.GONE
            }
            val videoId = item.extra?.vid
            // Both branches set the thumbnail and play icon visibility explicitly, so a recycled
            // row never keeps the previous item's state.
            if (!videoId.isNullOrEmpty()) {
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).apply {
                    visibility = View.VISIBLE
                }
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_play_icon).apply {
                    visibility = View.VISIBLE
                }
                GlideApp.with(itemView).load(item.extra.image).centerCrop().into(itemView.findViewById<AppCompatImageView>(ResourceIds.video_image))
            } else {
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).apply {
                    visibility = View.VISIBLE
                }
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_play_icon).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<AppCompatImageView>(ResourceIds.video_image).setImageResource(R.drawable.ic_broken)
            }
            val users = item.extra?.users
            when {
                users.isNullOrEmpty() -> {
                    itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).apply {
                        // Type "17005" selects the comment-like wording; any other type uses the
                        // plain like wording.
                        val value = if (item.type == "17005")
                            activity?.getString(R.string.message_like_comment_desc) else activity?.getString(R.string.message_like_desc)
                        text = value
                    }
                    itemView.findViewById<LinearLayout>(ResourceIds.more_layout).apply {
                        visibility = View.GONE
                    }
                }
                else -> {
                    itemView.findViewById<AppCompatTextView>(ResourceIds.content_desc).apply {
                        // The count passed excludes one user, e.g. a userCount of 5 fills the
                        // string with 4.
                        val value = if (item.type == "17005") activity?.getString(R.string.message_likes_comment_count, item.extra.userCount - 1) else activity?.getString(R.string.message_likes_count, item.extra.userCount - 1)
                        text = value
                    }
                    itemView.findViewById<LinearLayout>(ResourceIds.more_layout).apply {
                        visibility = View.VISIBLE
                    }
                    itemView.findViewById<AppCompatTextView>(ResourceIds.more).apply {
                        // The "more" link appears only above four users: 4 hides it, 5 shows it.
                        // Its click listener is set either way.
                        visibility = if (item.extra.userCount > 4) View.VISIBLE else View.GONE
                    }
                    itemView.findViewById<AppCompatTextView>(ResourceIds.more).setOnClickListener {
                        if (!ScreenUtils2.isActivityAlive(activity)) {
                            return@setOnClickListener
                        }
                        MessageMergeMoreActivity.start(activity!!, item.msgId, item.type)
                    }
                    val userViews = arrayOf(itemView.findViewById<RoundedImageView>(ResourceIds.user_avatar1), itemView.findViewById(
                                    ResourceIds.user_avatar2), itemView.findViewById(ResourceIds.user_avatar3))
                    // The array is spread into the vararg parameter so updateUsersView can fill
                    // slots by index.
                    updateUsersView(item, users, *userViews)
                }
            }
        }
        /**
         * Changes the local view and the item at once, then reports the read with the message id
         * and its type as event_type. The result handler does nothing shown here with the
         * response.
         */
        private fun hideRed(item: Message) {
            itemView.findViewById<AppCompatImageView>(ResourceIds.msg_red_dot).apply {
                visibility = View.GONE
            }
            item.status = 1
            val ids = HashMap<String, Any?>()
            ids["msgid"] = item.msgId
            ids["event_type"] = item.type
            WelvilorApi.markMessagesReadBatch(ids, BaseResultHandler())
        }

        /**
         * Fills the first min(3, users.size) slots and hides the rest. For two users, slots 0 and
         * 1 show avatars and slot 2 is gone. Each filled slot opens the page of that user's uid.
         */
        private fun updateUsersView(item: Message, users: List<MessageExtraUser>, vararg userViews: RoundedImageView) {
            val max = minOf(3, users.size)
            for (i in 0 until max) {
                userViews[i].visibility = View.VISIBLE
                GlideApp.with(userViews[i]).load(users[i].avatar).placeholder(R.drawable.ic_avatar_gray).error(R.drawable.ic_avatar).circleCrop().into(userViews[i])
                userViews[i].setOnClickListener {
                    toPublisher(activity, item, users[i].uid, users[i].avatar, users[i].name)
                }
            }
            for (i in max until userViews.size) {
                userViews[i].visibility = View.GONE
            }
        }

        /**
         * When the activity is not alive it returns before hideRed, so the message stays unread.
         * Otherwise it opens the page first, then clears the dot.
         */
        private fun toPublisher(activity: Activity?, item: Message, userId: String?, avatar: String?, name: String?) {
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            PublisherActivity.start(activity!!, userId, avatar, name, fromStack)
            // 设置消息为已读状态
            hideRed(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view: View = inflater.inflate(R.layout.message_merge_like_item, parent, false)
        return ViewHolder(view)
    }

    override fun onLongClick(v: View?): Boolean {
        // The tag set in bindData supplies the id, and the type passed is always "17001" whatever
        // the item's type. Returning true consumes the long press.
        iMsgLongClickCallback.onMessageAction(v!!.tag.toString(), "17001")
        return true
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        // All binding work is in the holder, so the inner class can reach the binder's activity,
        // fromStack and listener.
        holder.bindData(item)
    }

}
