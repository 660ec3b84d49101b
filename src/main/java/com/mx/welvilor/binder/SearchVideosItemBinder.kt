/*
 * Binds a cell of the search results' video grid: the small cover, the formatted like count, and
 * the publisher's avatar and name. A tap on the cover passes the adapter position to the video
 * callback. A tap on the avatar or the name passes the whole FeedItem to the user callback. Both
 * go through ThrottledClickListener.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A cell of the search results' video grid: the cover opens the video at its position, the
 * publisher's avatar and name open the publisher.
 */
class SearchVideosItemBinder(
    private val clickUserListener: (FeedItem) -> Unit,
    private val clickVideoListener: (Int) -> Unit
) : ItemViewBinder<FeedItem, SearchVideosItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_search_videos, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: FeedItem) {
            GlideApp.with(itemView.context)
                .load(item.smallThumbnail)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(R.id.cover_iv))
            itemView.findViewById<TextView>(R.id.view_count_tv).text = CountFormatter.formatCount(item.likeCount)
            // With no publisher the model is null, which Glide treats as a failed load, so the
            // error avatar shows.
            GlideApp.with(itemView.context)
                .load(item.publisher?.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .into(itemView.findViewById<RoundedImageView>(R.id.iv_avatar))
            // A missing publisher leaves the name empty.
            itemView.findViewById<TextView>(R.id.tv_user_name).text = item.publisher?.name

            // Only the cover opens the video; its position is read at tap time and is
            // RecyclerView.NO_POSITION (-1) if the cell was removed.
            itemView.findViewById<ImageView>(R.id.cover_iv).setOnClickListener(ThrottledClickListener {
                clickVideoListener(adapterPosition)
            })
            // One listener, shared by the avatar and the name, captures the item bound now, so
            // each rebind replaces it with one for the new item.
            val userClick = ThrottledClickListener { clickUserListener(item) }
            itemView.findViewById<RoundedImageView>(R.id.iv_avatar).setOnClickListener(userClick)
            itemView.findViewById<TextView>(R.id.tv_user_name).setOnClickListener(userClick)
        }
    }
}
