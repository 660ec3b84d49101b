/*
 * Binds feed items to grid cells that show a cover, a formatted like count and an optional colored
 * badge. onBindViewHolder passes the holder's position and the item to ViewHolder.bind, which sets
 * the click handler and fills the views. loadCover then chooses between an animated WebP thumbnail
 * and the static one, based on the item's URL and two AppConfig switches. A click first posts an
 * item-click command carrying the position, then a command to stop music playback.
 */
package com.mx.welvilor.binder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.MusicActivity
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.fragment.BaseFeedListFragment
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.publisher_fragment_item.view.*
import me.drakeet.multitype.ItemViewBinder

class MusicItemBinder : ItemViewBinder<FeedItem, MusicItemBinder.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal fun bind(position: Int, item: FeedItem) {
            // The listener is replaced on each bind. The position it captures is the one from bind
            // time, so it can be stale if items move without a rebind.
            itemView.setOnClickListener(ThrottledClickListener(View.OnClickListener {
                BaseFeedListFragment.ItemClickCommand(
                    position,
                    8
                ).onEvent()

                MusicActivity.StopMusicCommand().onEvent()
            }))
            loadCover(item)
            itemView.view_count_tv.setText(CountFormatter.formatCount(item.likeCount))
            // The badge is shown only when both its text and color are non-empty. A null
            // badgesLabel makes both checks true and hides it, so in the else branch badgesLabel
            // is non-null.
            if (item.badgesLabel?.text.isNullOrEmpty() || item.badgesLabel?.color.isNullOrEmpty()) itemView.tv_label.visibility = View.GONE
            else {
                itemView.tv_label.visibility = View.VISIBLE
                // A new rounded background is built on every bind, filled with the parsed badge
                // color and using the dp2 dimension as its corner radius.
                val shape = GradientDrawable()
                shape.setColor(Color.parseColor(item.badgesLabel.color))
                shape.cornerRadius =
                    itemView.context.resources.getDimension(R.dimen.dp2)
                itemView.tv_label.text = item.badgesLabel.text
                itemView.tv_label.background = shape
            }
        }

        /**
         * 加载分类封面，优先加载动态封面
         */
        private fun loadCover(item: FeedItem) {
            // The animated path needs a non-empty dynamic URL containing ".webp" and the
            // dynamic-cover switch turned on. Even then, isDynamicCoverShown decides, and every
            // other combination falls back to smallThumbnail.
            if (!TextUtils.isEmpty(item.smallDynamicThumbnail) && item.smallDynamicThumbnail.contains(
                    ".webp"
                ) && AppConfig.isDynamicCoverOpen()
            ) {
                if (AppConfig.isDynamicCoverShown()) {
                    loadDynamicWebp(item)
                } else {
                    loadStaticImage(item)
                }
            } else {
                loadStaticImage(item)
            }
        }

        /**
         * 加载WebP动态封面
         */
        private fun loadDynamicWebp(item: FeedItem) {
            // The same CenterCrop instance crops static frames and, through
            // WebpDrawableTransformation, each frame of an animated WebP, so both kinds fill the
            // cover view the same way.
            val bitmapDecoder = CenterCrop()
            GlideApp.with(itemView.context).load(item.smallDynamicThumbnail)
                .transform(bitmapDecoder).transform(
                    WebpDrawable::class.java, WebpDrawableTransformation(bitmapDecoder)
                ).placeholder(R.color.gray_b4).fallback(R.color.gray_b4).into(itemView.cover_iv)
        }

        /**
         * 加载静态图片封面
         */
        private fun loadStaticImage(item: FeedItem) {
            GlideApp.with(itemView.context).load(item.smallThumbnail)
                .placeholder(R.color.gray_b4).fallback(R.color.gray_b4)
                .into(itemView.cover_iv)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.publisher_fragment_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        // The position comes from the holder at bind time and is stored in the click handler for
        // the item-click command.
        holder.bind(getPosition(holder), item)
    }
}
