/*
 * Binds a suggested user into whatever row layout the caller passes. That layout needs views with
 * the ids user_avatar, user_name, tv_desc and follow_button for binding to work. A row tap and a
 * follow-button tap both go to FollowItemClickListener with the adapter position. The follow
 * button is shown for every row, and the listener decides what a tap means.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.listener.FollowItemClickListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.SuggestContactBean
import com.mx.welvilor.view.FollowButton
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A suggested user (from contacts or "people you may know") in the row layout the caller gives:
 * a tap opens the user, the follow button follows, each reported with the row's position.
 * showReason shows why the user is suggested (suggestContent).
 */
class SuggestContactBinder(
    @LayoutRes private val layoutId: Int,
    private val listener: FollowItemClickListener?,
    private val showReason: Boolean
) : ItemViewBinder<SuggestContactBean, SuggestContactBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // One binder serves one layout; a screen wanting another row style creates a second binder
        // with that layoutId.
        return ViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SuggestContactBean) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SuggestContactBean) {
            GlideApp.with(itemView)
                .load(item.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .circleCrop()
                .into(itemView.findViewById<RoundedImageView>(R.id.user_avatar))
            itemView.findViewById<TextView>(R.id.user_name).text = item.name
            val reason = itemView.findViewById<TextView>(R.id.tv_desc)
            reason.text = item.suggestContent
            // The reason text is set even when hidden. It shows only if showReason is on and
            // suggestContent is neither null nor empty.
            reason.visibility = if (showReason && !item.suggestContent.isNullOrEmpty()) View.VISIBLE else View.GONE
            itemView.setOnClickListener(ThrottledClickListener {
                listener?.clickItem(item, adapterPosition)
            })
            val followButton = itemView.findViewById<FollowButton>(R.id.follow_button)
            // Example: followState 2 shows 5, followState 1 with fanState 0 shows 2, and 0 or any
            // other value shows 1.
            followButton.setFollowState(
                when (item.followState) {
                    1 -> if (item.fanState == 0) 2 else 4
                    2 -> 5
                    else -> 1
                }
            )
            followButton.setOnClickListener {
                // The current bean is passed whatever its state, so the listener must check
                // followState to choose follow or unfollow.
                listener?.clickFollow(item, adapterPosition)
            }
        }
    }
}
