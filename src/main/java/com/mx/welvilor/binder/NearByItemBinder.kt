/*
 * Binds each FeedItem into a nearby-feed cell: a cover image, the owner's avatar with a verified
 * badge, an optional distance label and a click handler on the cover. For each item the cover is
 * loaded through Glide either as an animated webp or as a static thumbnail, into the same image
 * view. The binder-level isShow flag, set through setPositionStatus, is shared by every holder and
 * read at bind time, so a change only reaches rows bound afterwards. A click reports the adapter
 * position captured when the row was bound.
 */
package com.mx.welvilor.binder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.fragment.NearByFragment
import com.mx.welvilor.module.FeedItem
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class NearByItemBinder : ItemViewBinder<FeedItem, NearByItemBinder.ViewHolder>() {
    /**
     * When false, every bound row hides its location icon and empties its distance text, whatever
     * distance the item holds.
     */
    private var isShow: Boolean = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_nearby, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        // The position is read from the holder at bind time and is fixed into that bind's click
        // listener.
        holder.onBind(getPosition(holder), item)
    }

    /**
     * Only stores the flag; rows already bound keep their location state until they are bound
     * again.
     */
    fun setPositionStatus(isShow: Boolean) {
        this.isShow = isShow
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(position: Int, item: FeedItem) {
            loadCover(item)
            val glide = GlideApp.with(itemView.context)
            // DATA caches the fetched source bytes rather than the resized result, and the avatar
            // placeholder shows until the image arrives.
            glide.load(item.ownerAvatar)
                    .placeholder(R.drawable.ic_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(itemView.findViewById<RoundedImageView>(R.id.item_owner_avatar_iv))
            val verifyIV = itemView.findViewById<AppCompatImageView>(R.id.item_verified_iv)
            // Both branches set visibility, so a recycled view never keeps a badge from an earlier
            // item.
            verifyIV.visibility = if (item.publisher.isVerified) View.VISIBLE else View.GONE

            // The hidden and the shown paths both reset the icon and the text, because a recycled
            // view would otherwise carry over an earlier item's distance.
            if (!isShow) {
                itemView.findViewById<AppCompatImageView>(R.id.item_location_iv).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.item_location_tv).text = ""
            } else {
                val dist = item.locationDistance
                // Null or exactly "0" hides the location; any other non-null value, such as "3.5", shows
                // as "3.5km".
                if (dist == null || dist.equals("0")) {
                    itemView.findViewById<AppCompatImageView>(R.id.item_location_iv).visibility = View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.item_location_tv).text = ""
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.item_location_iv).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.item_location_tv).text = "${dist}km"
                }
            }

            // A new listener is set on each bind, replacing the one left from the view's previous
            // item.
            itemView.findViewById<AppCompatImageView>(R.id.item_pic).setOnClickListener(PicClickListener(position))
        }

        private fun loadCover(item: FeedItem) {
            // The animated cover needs all four conditions: a non-empty dynamic URL ending in
            // ".webp" and both AppConfig switches on. For example, "clip.webp" with either switch
            // off, or "clip.gif", falls back to the static thumbnail.
            when {
                !TextUtils.isEmpty(item.nearByDynamicThumbnail) && item.nearByDynamicThumbnail.endsWith(".webp") && AppConfig.isDynamicCoverOpen() && AppConfig.isDynamicCoverShown() -> {
                    loadDynamicWebp(item)
                }
                else -> {
                    loadStaticImage(item)
                }
            }
        }

        private fun loadStaticImage(item: FeedItem) {
            val glide = GlideApp.with(itemView.context)
            // The color black_23 serves as both placeholder and error, so a failed load leaves a
            // dark cell.
            glide.load(item.nearByThumbnail)
                    .error(R.color.black_23)
                    .placeholder(R.color.black_23)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.item_pic))
        }

        private fun loadDynamicWebp(item: FeedItem) {
            // One CenterCrop instance is shared by the bitmap path and the webp-frame wrapper, so
            // both fill the view the same way.
            val centerCrop = CenterCrop()
            val glide = GlideApp.with(itemView.context)
            // optionalTransform skips the transform for decoded types it has no match for instead
            // of failing. No disk cache strategy is set here, so Glide's default applies.
            glide.load(item.nearByDynamicThumbnail)
                    .optionalTransform(centerCrop)
                    // animated webp frames get the same crop as static bitmaps
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(centerCrop))
                    .error(R.color.gray_b4)
                    .placeholder(R.color.gray_b4)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.item_pic))
        }

        inner class PicClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                NearByFragment.ItemClickCommand(position).onEvent()
            }
        }
    }
}
