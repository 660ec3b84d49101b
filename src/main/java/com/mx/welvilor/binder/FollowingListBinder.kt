/*
 * Binds one row of a followers or following list: the avatar is loaded with Glide as a circle and
 * the verified badge follows isVerified. A row tap opens PublisherActivity. The follow button goes
 * through AppStateManager.ProfileRouter.follow with the ViewHolder itself as FollowListener. When
 * the server answers, updateFollowState redraws the button from the result and tells
 * OnFollowStateChangedListener.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.FollowButton
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import me.drakeet.multitype.ItemViewBinder

/**
 * A row of a followers or following list (of user userId): the avatar and name open the profile,
 * the follow button follows or unfollows and tells the listener. The signed-in user's own row has
 * no follow button.
 */
class FollowingListBinder(
    val activity: Activity?,
    private val listener: OnFollowStateChangedListener?,
    val userId: String?,
    val followType: String?,
    private val fromType: Int,
    val fromStack: FromStack?
) : ItemViewBinder<PublisherBean, FollowingListBinder.ViewHolder>() {

    interface OnFollowStateChangedListener {
        fun onFollowStateChanged(publisher: PublisherBean?)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_following_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PublisherBean) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), AppStateManager.FollowListener {
        /**
         * Looked up once per holder and reused on every rebind of a recycled row.
         */
        private val followButton = itemView.findViewById<FollowButton>(R.id.follow_button)

        fun bind(item: PublisherBean) {
            GlideApp.with(itemView)
                .load(item.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .circleCrop()
                .into(itemView.findViewById<RoundedImageView>(R.id.user_avatar))
            itemView.findViewById<TextView>(R.id.user_name).text = item.name
            itemView.findViewById<AppCompatImageView>(R.id.iv_verified).visibility =
                if (item.isVerified()) View.VISIBLE else View.GONE
            itemView.setOnClickListener(ThrottledClickListener {
                if (ScreenUtils2.isActivityAlive(activity)) {
                    PublisherActivity.start(activity!!, item.id, item.avatar, item.name, fromStack)
                }
            })

            // With no signed-in user the right side is null, and TextUtils.equals is then true
            // only when item.id is also null. Returning here leaves the button hidden and skips
            // giving it a new click handler.
            if (TextUtils.equals(item.id, UserManager.getUserInfo()?.id)) {
                followButton.visibility = View.GONE
                return
            }
            // Set back to visible because a recycled holder may last have shown the signed-in
            // user's own row.
            followButton.visibility = View.VISIBLE
            showFollowState(item.followState, item.fanState)
            followButton.setOnClickListener {
                // itemId is null because the tap is not from a video. fragmentManager is null, so
                // a logged-out tap opens login through the activity's support fragment manager.
                AppStateManager.ProfileRouter.follow(activity, null, fromType, null, item, fromStack, this)
            }
        }

        override fun updateFollowState(publisher: PublisherBean, result: FollowResult) {
            // The follow state comes from the server result, but fanState comes from the bean,
            // which the server call does not change.
            showFollowState(result.isFollow, publisher.fanState)
            listener?.onFollowStateChanged(publisher)
        }

        /** 1 following (4 when they follow back), 2 requested (5), else not following (1). */
        private fun showFollowState(followState: Int, fanState: Int) {
            // Example: followState 1 with fanState 3 gives button state 4, and followState 0 gives
            // 1. Any value other than 1 or 2 also gives 1.
            followButton.setFollowState(
                when (followState) {
                    1 -> if (fanState == 0) 2 else 4
                    2 -> 5
                    else -> 1
                }
            )
        }
    }
}
