/*
 * Binds feed items into publisher list cells for a multi-type RecyclerView adapter. The adapter
 * inflates a cell in onCreateViewHolder, then onBindViewHolder hands the holder's position and
 * item to ViewHolder.bind. bind sets a throttled click that reports the position and the binder's
 * type to the listener, then fills the cover, like icon, like count and, for type 21 only, the
 * pinned tag. Covers load through Glide, as an animated WebP when config allows and otherwise as
 * the static thumbnail, with a gray placeholder and error color.
 */
package com.mx.welvilor.binder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.fragment.PublisherFeedFragment.PublisherItemClickListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * type is sent back with every click and decides whether the pinned tag is handled; it may be
 * null.
 */
class PublisherItemBinder(
    val type: Int?,
    private val itemClickListener: PublisherItemClickListener
) :
    ItemViewBinder<FeedItem, PublisherItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.publisher_fragment_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        // The position is captured at bind time, so clicks report the position from the last bind.
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal fun bind(position: Int, item: FeedItem) {
            // A new listener replaces the old one on each bind, so the click always refers to the
            // item currently shown.
            itemView.setOnClickListener(ThrottledClickListener(View.OnClickListener {
                if (!item.isUnAvailable) itemClickListener.onItemClick(position, type)
            }))
            // Unavailable items skip image loading, show a fixed drawable and ignore clicks.
            if (item.isUnAvailable) {
                itemView.findViewById<ImageView>(ResourceIds.cover_iv)
                    .setImageResource(R.drawable.ic_liked_video_unavailable)
            } else {
                loadCover(item)
            }

            itemView.findViewById<ImageView>(ResourceIds.like_iv)
                .setImageResource(if (item.liked) R.drawable.ic_like_small else R.drawable.ic_unlike)

            val countTv = itemView.findViewById<TextView>(ResourceIds.view_count_tv)
            countTv.text = CountFormatter.formatCount(item.likeCount)

            // The pinned tag is only handled for list type 21
            if (type == 21) {
                // Only a pin value of exactly 1 shows the tag; any other value hides it.
                if (item.pin == 1) {
                    itemView.findViewById<TextView>(ResourceIds.pinned_tag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ResourceIds.pinned_tag).visibility = View.GONE
                }
            }
        }

        // Animated WebP covers are used only when both config switches are on
        private fun loadCover(item: FeedItem) {
            if (!TextUtils.isEmpty(item.smallDynamicThumbnail)) {
                val url: String? = item.smallDynamicThumbnail
                // The isEmpty check above means url is non-null here. For example, "a.webp" with
                // both switches on loads animated, while "a.jpg" falls through to the static
                // thumbnail.
                if (url!!.endsWith(".webp") && AppConfig.isDynamicCoverOpen() && AppConfig.isDynamicCoverShown()) {
                    loadDynamicWebp(item)
                    // Returning here stops loadImage from replacing the animated cover.
                    return
                }
            }
            loadImage(item)
        }

        private fun loadDynamicWebp(item: FeedItem) {
            // The single CenterCrop applies to static images directly and to animated WebP frames
            // through WebpDrawableTransformation.
            val circleCrop = CenterCrop()
            GlideApp.with(itemView.context)
                .load(item.smallDynamicThumbnail)
                .optionalTransform(circleCrop)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(circleCrop))
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }

        private fun loadImage(item: FeedItem) {
            GlideApp.with(itemView.context)
                .load(item.smallThumbnail)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }
    }
}
