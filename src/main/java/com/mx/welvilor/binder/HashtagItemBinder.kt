/*
 * Renders each feed item as a list cell for a multitype adapter. The adapter calls
 * onCreateViewHolder to inflate the cell, then onBindViewHolder, which hands the adapter position
 * and the item to ViewHolder.bind. Binding sets a throttled click listener that reports that
 * position, picks an animated webp or a static cover for Glide, shows the formatted like count,
 * and shows or hides a rounded colored badge. Every view is looked up by id on each bind, so the
 * holder caches no view references.
 */
package com.mx.welvilor.binder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class HashtagItemBinder: ItemViewBinder<FeedItem, HashtagItemBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
                inflater.inflate(
                        R.layout.publisher_fragment_item, parent, false
                )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder,
                              item: FeedItem) {
        // getPosition gives the holder's current position in the adapter, which bind stores in the
        // click listener.
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal fun bind(position: Int, item: FeedItem) {
            // The listener is replaced on every bind so a recycled cell reports its new position,
            // not the one it had for an earlier item.
            itemView.setOnClickListener(ThrottledClickListener(FeedClickListener(position)))
            loadCover(item)
            itemView.findViewById<TextView>(ResourceIds.view_count_tv).text = CountFormatter.formatCount(item.likeCount)

            val label = item.badgesLabel
            val tvLabel = itemView.findViewById<AppCompatTextView>(ResourceIds.tv_label)
            // The badge shows only when both text and color are non-empty; a null label makes both
            // checks fail, so the badge is hidden. Color.parseColor throws
            // IllegalArgumentException for a color string it cannot parse.
            if (!label?.text.isNullOrEmpty() && !label?.color.isNullOrEmpty()) {
                tvLabel.visibility = View.VISIBLE
                val gradientDrawable = GradientDrawable().apply {
                    setColor(Color.parseColor(label?.color))
                    cornerRadius = itemView.context.resources.getDimension(R.dimen.dp2)
                }
                tvLabel.text = label?.text
                tvLabel.background = gradientDrawable
            } else {
                // Hiding here matters because a recycled cell may still carry the previous item's
                // badge.
                tvLabel.visibility = View.GONE
            }
        }

        // Animated webp cover only when dynamic covers are enabled; otherwise the static thumbnail.
        private fun loadCover(item: FeedItem) {
            // All four conditions must hold; for example, a dynamic thumbnail ending in .gif, or
            // either config flag being off, falls back to smallThumbnail.
            if (!TextUtils.isEmpty(item.smallDynamicThumbnail) && item.smallDynamicThumbnail.contains(".webp")
                && AppConfig.isDynamicCoverOpen() && AppConfig.isDynamicCoverShown()
            ) {
                loadDynamicWebp(item)
            } else {
                loadStaticImage(item)
            }
        }

        private fun loadDynamicWebp(item: FeedItem) {
            // The one CenterCrop is registered twice: for ordinary bitmaps, and wrapped in
            // WebpDrawableTransformation for animated WebpDrawable frames, because Glide applies
            // transformations per resource class.
            val transformation = CenterCrop()
            GlideApp.with(itemView.context)
                .load(item.smallDynamicThumbnail)
                .transform(transformation)
                .transform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }

        private fun loadStaticImage(item: FeedItem) {
            // No transformation is set on this path; the same gray color is used while loading and
            // on failure.
            GlideApp.with(itemView.context)
                .load(item.smallThumbnail)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }
    }
}
