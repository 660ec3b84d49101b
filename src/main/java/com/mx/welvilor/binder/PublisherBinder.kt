/*
 * Binds a user row of search results: avatar in a circle, name, id label and verified badge. A row
 * tap opens the user's page, when an activity is given, and always reports the click. For anyone
 * but the signed-in user, the follow button shows the follow state and reports follow or unfollow
 * with the row's position. This binder never changes follow state itself.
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
import com.mx.welvilor.activity.FromStackActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.listener.PublisherListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.view.FollowButton
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import me.drakeet.multitype.ItemViewBinder

/**
 * A user row of search results: a tap on the row opens the user's page and reports a click, the
 * follow button reports follow or, when already following or requested, unfollow, each with the
 * row's position. The signed-in user's own row has no follow button.
 */
class PublisherBinder(
    val activity: Activity?,
    private val listener: PublisherListener?
) : ItemViewBinder<PublisherBean, PublisherBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_publisher, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PublisherBean) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PublisherBean) {
            GlideApp.with(itemView)
                .load(item.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .circleCrop()
                .into(itemView.findViewById<RoundedImageView>(R.id.user_avatar))
            itemView.findViewById<TextView>(R.id.user_name).text = item.name
            // Formats takaId into the id_s string resource.
            itemView.findViewById<TextView>(R.id.tv_taka_id).text = itemView.context.getString(R.string.id_s, item.takaId)
            itemView.findViewById<AppCompatImageView>(R.id.iv_verified).visibility =
                if (item.isVerified()) View.VISIBLE else View.GONE
            itemView.setOnClickListener(ThrottledClickListener {
                // A null activity skips navigation but the listener still gets the click. The
                // fromStack is passed only when the activity is a FromStackActivity, else null.
                activity?.let {
                    PublisherActivity.start(it, item.id, item.avatar, item.name, (it as? FromStackActivity)?.fromStack)
                }
                listener?.onPublisherClick(item)
            })

            val followButton = itemView.findViewById<FollowButton>(R.id.follow_button)
            // With no signed-in user, this is true only for a row whose id is also null; returning
            // leaves the follow button hidden.
            if (TextUtils.equals(item.id, UserManager.getUserInfo()?.id)) {
                followButton.visibility = View.GONE
                return
            }
            // Reset because a recycled holder may last have shown the signed-in user's row.
            followButton.visibility = View.VISIBLE
            // Example: followState 1 with fanState 0 shows state 2, followState 2 shows 5, and 0
            // or any other value shows 1.
            followButton.setFollowState(
                when (item.followState) {
                    1 -> if (item.fanState == 0) 2 else 4
                    2 -> 5
                    else -> 1
                }
            )
            followButton.setOnClickListener {
                // Decided from the bean's state at tap time: only 0 reports follow, and 1, 2 or
                // any other value reports unfollow. The listener has to update the bean and rebind
                // for the button to change.
                if (item.followState == 0) {
                    listener?.onPublisherFollow(item, adapterPosition)
                } else {
                    listener?.onPublisherUnfollow(item, adapterPosition)
                }
            }
        }
    }
}
