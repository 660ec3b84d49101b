/*
 * Binds a merged follow-notification Message into a list row showing the publisher's avatar, name,
 * relative send time, verified badge, unread dot and a follow button whose state comes from the
 * publisher's followState and fanState. Tapping the row or the avatar opens the publisher's page
 * and marks the message read through a batch API call. Long-pressing passes the message id, kept
 * in the row's tag, to the action listener. When the message carries extra users, up to three of
 * their avatars appear with a count and an optional link to the full list. Follow requests report
 * back through a per-holder listener that checks the holder's current item before changing the
 * button.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.MessageMergeMoreActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.HttpClient
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.message.MessageActionListener
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.module.Message
import com.mx.welvilor.module.MessageExtraUser
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.message_merge_follow_item.view.*
import me.drakeet.multitype.ItemViewBinder
import kotlin.math.min

class MessageMergeFollowBinder(
    private val activity: Activity?,
    private val fromStack: FromStack?,
    private val iMsgLongClickCallback: MessageActionListener
) :
    ItemViewBinder<Message, MessageMergeFollowBinder.ViewHolder>(), View.OnLongClickListener {

    /**
     * Passed unchanged into every follow request made from this binder's rows.
     */
    private val fromType = 6

    override fun onLongClick(v: View?): Boolean {
        // Reads the message id that bindData stored in the row's tag. Returning true consumes the
        // long press, so no click fires after it.
        iMsgLongClickCallback.onMessageAction(v!!.tag.toString(), "17003")
        return true
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.message_merge_follow_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        holder.bindData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Created once per holder; a follow result updates the row only while this holder still
         * shows the same publisher.
         */
        private val followResponse = FollowResultListener(itemView)

        /**
         * Kept so the follow listener, which lives as long as the holder, can check which message
         * the holder shows now after recycling.
         */
        private var boundItem: Message? = null

        fun bindData(item: Message) {
            boundItem = item
            // Must be set on every bind, because the shared onLongClick reads the message id from
            // the tag.
            itemView.tag = item.msgId
            // One listener serves both the avatar and the whole row, and it captures this bind's
            // item.
            val avatarClickListener = View.OnClickListener {
                toPublisher(
                    activity,
                    item,
                    item.publisher?.id,
                    item.publisher?.avatar,
                    item.publisher?.name
                )
            }
            itemView.user_avatar.setOnClickListener(avatarClickListener)
            itemView.setOnClickListener(avatarClickListener)
            itemView.setOnLongClickListener(this@MessageMergeFollowBinder)
            // Status 0 shows the dot. hideRed sets status to 1, so a later rebind of the same item
            // keeps the dot hidden.
            itemView.msg_red_dot.visibility =
                if (item.status == 0) View.VISIBLE else View.GONE
            GlideApp.with(itemView)
                .load(item.publisher?.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .circleCrop()
                .into(itemView.user_avatar)
            itemView.user_name.text = item.publisher?.name
            itemView.time_desc.text = RelativeTimeUtils.formatRelativeTime(
                item.timeSend,
                HttpClient.getServerTime()
            )
            itemView.iv_verified.visibility =
                if (item.publisher?.isVerified() == true) View.VISIBLE else View.GONE

            // Button state reflects the publisher's follow and fan relation
            if (item.publisher?.followState == 1) {
                // Traced mapping: followState 1 with fanState 1 gives 4, followState 1 otherwise
                // gives 2, followState 2 gives 5, and anything else, including a null publisher,
                // gives 1.
                if (item.publisher?.fanState == 1) {
                    itemView.follow_button.setFollowState(4)
                } else {
                    itemView.follow_button.setFollowState(2)
                }
            } else if (item.publisher?.followState == 2) {
                itemView.follow_button.setFollowState(5)
            } else {
                itemView.follow_button.setFollowState(1)
            }

            // Replaced on every bind so the request carries the current item's publisher. The
            // result arrives at followResponse.
            itemView.follow_button.setOnClickListener {
                AppStateManager.ProfileRouter.follow(
                    activity,
                    null,
                    fromType,
                    null,
                    item.publisher,
                    fromStack,
                    followResponse
                )
            }

            val state = item.extra?.users
            // With no extra users the row shows the generic text and hides more_layout. The early
            // return skips the avatar update, so any avatars left from an earlier bind are hidden
            // along with their container.
            if (state.isNullOrEmpty()) {
                itemView.content_desc.text = activity?.getString(R.string.message_follow_desc)
                itemView.more_layout.visibility = View.GONE
                return
            }
            // The count shown is userCount minus one; for example, userCount 5 displays 4.
            itemView.content_desc.text = activity?.getString(
                R.string.message_followers_count,
                item.extra.userCount - 1
            )
            itemView.more_layout.visibility = View.VISIBLE
            // For example, userCount 4 hides the more link and userCount 5 shows it.
            itemView.more.visibility = if (item.extra.userCount > 4) View.VISIBLE else View.GONE
            itemView.more.setOnClickListener {
                // The activity is nullable, so its liveness is checked before the non-null
                // assertion.
                if (ScreenUtils2.isActivityAlive(activity)) {
                    MessageMergeMoreActivity.start(
                        activity!!,
                        item.msgId,
                        item.type
                    )
                }

            }
            updateUsersView(
                item,
                state,
                itemView.user_avatar1,
                itemView.user_avatar2,
                itemView.user_avatar3
            )
        }

        private fun hideRed(item: Message) {
            val view: ImageView = itemView.msg_red_dot
            view.visibility = View.GONE
            item.status = 1
            // Sends this message's id and type as a read-marking request. The dot and status are
            // already updated locally, without waiting for the response.
            val params: MutableMap<String, Any> = HashMap()
            params["msgid"] = item.msgId
            params["event_type"] = item.type
            WelvilorApi.markMessagesReadBatch(
                params,
                BaseResultHandler()
            )
        }

        private fun toPublisher(
            activity: Activity?,
            item: Message,
            uid: String?,
            avatar: String?,
            name: String?
        ) {
            // When the activity is not alive, nothing happens: no navigation and no read marking.
            if (ScreenUtils2.isActivityAlive(activity)) {
                PublisherActivity.start(activity!!, uid, avatar, name, fromStack)
                hideRed(item)
            }
        }

        private fun updateUsersView(
            item: Message,
            state: List<MessageExtraUser>,
            vararg views: RoundedImageView
        ) {
            // For example, two users fill views 0 and 1, and the second loop hides view 2.
            val len = min(3, state.size)
            var i = 0
            while (i < len) {
                views[i].visibility = View.VISIBLE
                GlideApp.with(views[i])
                    .load(state[i].avatar)
                    .placeholder(R.drawable.ic_avatar_gray)
                    .error(R.drawable.ic_avatar)
                    .circleCrop()
                    .into(views[i])
                // Copies i into a local value so each click listener keeps its own index; a lambda
                // capturing the loop var would see its final value.
                val index = i
                views[i].setOnClickListener {
                    toPublisher(activity, item, state[index].uid, state[index].avatar, state[index].name)
                }
                i++
            }
            // Hides views that an earlier bind with more users had left visible.
            while (i < views.size) {
                views[i].visibility = View.GONE
                i++
            }
        }

        internal inner class FollowResultListener(private val itemView: View) :
            AppStateManager.FollowListener {

            override fun updateFollowState(publisher: PublisherBean, result: FollowResult) {
                // Drops results for a publisher this holder no longer shows.
                if (boundItem?.publisher?.id != publisher.id) return
                // Uses the fanState from the callback's publisher. Traced: isFollow 1 with
                // fanState 0 gives 2 and with any other fanState gives 4; isFollow 2 gives 5; any
                // other value gives 1.
                val before = publisher.fanState
                when (result.isFollow) {
                    1 -> {
                        if (before == 0) {
                            itemView.follow_button.setFollowState(2)
                        } else {
                            itemView.follow_button.setFollowState(4)
                        }

                    }
                    2 -> itemView.follow_button.setFollowState(
                        5
                    )
                    else -> itemView.follow_button.setFollowState(1)
                }
            }
        }
    }
}
