/*
 * Binds search-result feed items into a RecyclerView row that shows a player area sized to the
 * video, its thumbnail, the owner's avatar and name, the description and the like, comment and
 * share counts. Taps are forwarded to the three constructor callbacks. Attach, detach and recycle
 * events, plus each full bind, are passed to the AutoPlayManager by adapter position so it can
 * follow which rows hold playable video. A full bind wires listeners, sizes the player and loads
 * images with Glide. A bind with integer payloads only refreshes listeners, counts and the like
 * icon.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.App
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.autoplay.AutoPlayManager
import com.mx.welvilor.autoplay.VideoViewHolder
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.FeedMediaUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.AspectRatioTextureView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * clickUserListener receives the item and position from avatar or name taps, clickVideoListener
 * only the position from a tap on the row, and actionListener the action name "like", "comment" or
 * "share" with the item and position.
 */
class SearchGeneralVideosItemBinder(
    val clickUserListener: (FeedItem, Int) -> Unit,
    val clickVideoListener: (Int) -> Unit,
    val actionListener: (String, FeedItem, Int) -> Unit,
    val autoPlayManager: AutoPlayManager
) : ItemViewBinder<FeedItem, SearchGeneralVideosItemBinder.InnerViewHolder>() {

    /**
     * Computed once per binder. It is the ScreenUtils2.getScreenWidth() value minus dp16 on each
     * side, so 1000px with a 40px dp16 gives 920.
     */
    val screenWidth =
        ScreenUtils2.getScreenWidth() - App.getContext().resources.getDimensionPixelOffset(
            R.dimen.dp16
        ) * 2

    /**
     * The manager is told only the holder's adapter position, not the item, so it must map
     * positions to the rows it received through bindData.
     */
    override fun onViewAttachedToWindow(holder: InnerViewHolder) {
        super.onViewAttachedToWindow(holder)
        autoPlayManager.attachView(holder.adapterPosition)
    }

    override fun onViewDetachedFromWindow(holder: InnerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        autoPlayManager.detachView(holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): InnerViewHolder {
        val itemView = inflater.inflate(R.layout.item_search_general_videos, parent, false)
        return InnerViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: InnerViewHolder,
        item: FeedItem
    ) {
        holder.bindData(holder.adapterPosition, item)
    }

    override fun onBindViewHolder(
        holder: InnerViewHolder,
        item: FeedItem,
        payloads: MutableList<Any>
    ) {
        // Partial binds take the position from getPosition(holder), while the full bind above
        // reads holder.adapterPosition directly.
        holder.bindData(getPosition(holder), item, payloads)
    }

    override fun onViewRecycled(holder: InnerViewHolder) {
        super.onViewRecycled(holder)
        autoPlayManager.onViewRecycled(holder.adapterPosition)
    }

    inner class InnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, item: FeedItem) {
            // Listeners are reset on every bind, so the captured position and item are those of
            // the latest bind of this recycled view.
            itemView.setOnClickListener { clickVideoListener.invoke(position) }
            itemView.findViewById<RoundedImageView>(ResourceIds.iv_avatar)
                .setOnClickListener { clickUserListener(item, position) }
            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_user_name)
                .setOnClickListener { clickUserListener(item, position) }
            bindActions(item, position)


            val playerView: AspectRatioTextureView =
                itemView.findViewById(ResourceIds.player_view)
            val layoutParams = playerView.layoutParams
            val info = FeedMediaUtils.getPlayInfo(item)
            val w = info.width
            val h = info.height

            // Landscape videos span the full width, all others two thirds of it.
            val ratio: Float
            val targetWidth: Float
            // Both dimensions must be positive to use the real ratio. With screenWidth 920, a
            // 1920x1080 video gives ratio 1.7778 and 920x517, and a 720x1280 video gives ratio
            // 0.5625 and 613x1090.
            if (w > 0 && h > 0) {
                ratio = w * 1.0f / h
                targetWidth = if (w > h) {
                    screenWidth.toFloat()
                } else {
                    screenWidth.toFloat() * 2 / 3
                }
            } else {
                // Without usable dimensions the row falls back to a 2:3 width-to-height box, so
                // 920 gives 613x920.
                ratio = 0.6666667f
                targetWidth = screenWidth.toFloat() * 2 / 3
            }
            // Every branch leaves ratio above zero, so this division cannot divide by zero.
            val targetHeight = targetWidth / ratio
            // toInt truncates, so 517.5 becomes 517 rather than rounding up.
            val width = targetWidth.toInt()
            val height = targetHeight.toInt()

            layoutParams.width =
                width
            layoutParams.height =
                height

            playerView.layoutParams = layoutParams
            // The same ratio used for the layout size is handed to the texture view, keeping its
            // aspect in step with the box set above.
            playerView.setAspectRatio(ratio)
            // override makes Glide decode the thumbnail at the computed player size, and the gray
            // color fills the view while loading and when loading fails.
            GlideApp.with(itemView.context).load(item.largeThumbnail)
                .override(width, height).placeholder(
                    R.color.gray_b4
                ).error(
                    R.color.gray_b4
                ).into(
                    itemView.findViewById<RoundedImageView>(ResourceIds.iv_video)
                )
            GlideApp.with(itemView.context)
                .load(item.ownerAvatar)
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .into(
                    itemView.findViewById<RoundedImageView>(
                        ResourceIds.iv_avatar
                    )
                )

            val desc = item.desc
            // A null or empty description hides the text view, and the other branch must set
            // VISIBLE again because a recycled row may still be hidden from an earlier item.
            if (desc.isNullOrEmpty()) {
                itemView.findViewById<AppCompatTextView>(ResourceIds.tv_desc).setVisibility(
                    View.GONE
                )
            } else {
                itemView.findViewById<AppCompatTextView>(ResourceIds.tv_desc)
                    .setVisibility(
                        View.VISIBLE
                    )
                itemView.findViewById<AppCompatTextView>(ResourceIds.tv_desc).text = item.desc
            }

            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_user_name).text =
                item.ownerName
            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_like_count).text =
                CountFormatter.formatCount(item.likeCount)
            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_like).setImageResource(
                if (item.liked) R.drawable.ic_like_red else R.drawable.ic_detail_like_normal
            )
            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_comment_count).text =
                CountFormatter.formatCount(item.commentCount)
            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_share_count).text =
                CountFormatter.formatCount(item.wShareCount)
            // The verified badge is set on every bind for the same reason, so a recycled row never
            // keeps a previous owner's badge.
            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_verified)
                .visibility =
                if (item.publisher.isVerified) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // A new VideoViewHolder wrapping this row's view is handed to the manager on each full
            // bind, together with the item and its position.
            autoPlayManager.bindData(
                VideoViewHolder(itemView), item, position
            )
        }

        /**
         * Each of the three containers sends its fixed action name, so callers tell the actions
         * apart by string alone.
         */
        private fun bindActions(
            item: FeedItem,
            position: Int
        ) {
            itemView.findViewById<LinearLayout>(ResourceIds.ll_like)
                .setOnClickListener {
                    actionListener.invoke("like", item, position)
                }
            itemView.findViewById<LinearLayout>(ResourceIds.ll_comment)
                .setOnClickListener { actionListener.invoke("comment", item, position) }
            itemView.findViewById<LinearLayout>(ResourceIds.ll_share)
                .setOnClickListener { actionListener.invoke("share", item, position) }
        }

        /**
         * An empty payload list means a full rebind, which also restarts image loading and
         * auto-play binding.
         */
        fun bindData(position: Int, item: FeedItem, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                bindData(position, item)
            } else {
                // Listeners are rebound even on partial updates so their captured item and
                // position match the item just delivered.
                bindActions(
                    item, position
                )
                for (i in payloads) {
                    // Every payload must be an Int code; several codes in one list are applied in
                    // order, and codes other than 0, 1 and 4 change nothing.
                    val index = i as Int
                    // Code 0 refreshes the like count and the liked icon together, since a like
                    // toggle changes both.
                    if (index == 0) {
                        itemView.findViewById<AppCompatTextView>(ResourceIds.tv_like_count).text =
                            CountFormatter.formatCount(item.likeCount)
                        itemView.findViewById<AppCompatImageView>(ResourceIds.iv_like)
                            .setImageResource(
                                if (item.liked) R.drawable.ic_like_red else R.drawable.ic_detail_like_normal
                            )
                    } else if (index == 1) {
                        itemView.findViewById<AppCompatTextView>(ResourceIds.tv_share_count).text =
                            CountFormatter.formatCount(item.wShareCount)
                    } else if (index == 4) {
                        itemView.findViewById<AppCompatTextView>(ResourceIds.tv_comment_count).text =
                            CountFormatter.formatCount(item.commentCount)
                    }
                }
            }
        }
    }
}
