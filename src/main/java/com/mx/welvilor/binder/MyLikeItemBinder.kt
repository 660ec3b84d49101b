/*
 * Binds FeedItem entries to liked-video cells inflated from item_like_fragment in a multitype
 * list. Each bind sets a throttled tap that sends a MyLikeFragmentBase.ItemClickCommand carrying
 * the cell position and the binder's type. It then shows a fixed unavailable image or loads a
 * cover, and fills the like count through CountFormatter. Cover loading picks either an animated
 * WebP thumbnail or a static thumbnail, based on the URL and two AppConfig switches.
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
import com.mx.welvilor.fragment.MyLikeFragmentBase
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * type is forwarded unchanged, null included, into every ItemClickCommand this binder creates.
 */
class MyLikeItemBinder(val type: Int?) : ItemViewBinder<FeedItem, MyLikeItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val v = inflater.inflate(
            R.layout.item_like_fragment,
            parent,
            false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal fun bind(position: Int, item: FeedItem) {
            itemView.setOnClickListener(ThrottledClickListener {
                // The command carries only the position and type, not the clicked FeedItem itself.
                MyLikeFragmentBase.ItemClickCommand(
                    position,
                    type
                ).onEvent()
            })
            // Unavailable items skip Glide and show ic_liked_video_unavailable in place of any
            // cover.
            if (item.isUnAvailable){
                itemView.findViewById<ImageView>(ResourceIds.cover_iv).setImageResource(R.drawable.ic_liked_video_unavailable)
            }else{
                loadImage(item)
            }

            // The like count is set for every item, unavailable ones included.
            itemView.findViewById<TextView>(ResourceIds.view_count_tv).text = CountFormatter.formatCount(item.likeCount)
        }

        private fun loadImage(item: FeedItem) {
            // All four checks must pass for the animated path. A non-empty URL ending in
            // thumb.webp with both dynamic-cover switches on goes to loadDynamicWebp. The same URL
            // with either switch off, or a .jpg URL, falls back to loadCover. contains matches
            // .webp anywhere in the string, including inside a query part.
            if (!TextUtils.isEmpty(item.smallDynamicThumbnail) &&
                item.smallDynamicThumbnail.contains(".webp")
                && AppConfig.isDynamicCoverOpen()
                && AppConfig.isDynamicCoverShown()) {
                loadDynamicWebp(item)
            } else {
                loadCover(item)
            }
        }
        private fun loadDynamicWebp(item: FeedItem) {
            // One transform instance is applied directly and also wrapped for WebpDrawable, so both
            // decode paths get the same transform.
            val bitmapTransform = CenterCrop()
            // There is no asBitmap here, so Glide can decode the WebP into an animated
            // WebpDrawable, which the second transform call targets.
            GlideApp.with(itemView.context)
                .load(item.smallDynamicThumbnail)
                .transform(bitmapTransform)
                .transform(WebpDrawable::class.java, WebpDrawableTransformation(bitmapTransform))
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }


        /**
         * Loads the static smallThumbnail with no transform of its own, using the same gray color
         * for placeholder and error as the animated path.
         */
        private fun loadCover(item: FeedItem) {
            GlideApp.with(itemView.context)
                .load(item.smallThumbnail)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }

    }

}
