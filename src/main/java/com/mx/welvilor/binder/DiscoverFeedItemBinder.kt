/*
 * Binds each FeedItem of a discover feed card into a cover tile for a multitype RecyclerView list.
 * The binder inflates item_discover_feed, and each bind sets a click handler that reports the
 * owning card, the item and its position, then loads the cover with Glide. The animated cover path
 * needs a non-empty dynamic cover URL containing ".webp" and both AppConfig checks to return true;
 * any other case loads the static feedCover. Both paths show gray_b4 while loading and on error.
 */
package com.mx.welvilor.binder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.listener.CardClickHandler
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.module.FeedItem
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class DiscoverFeedItemBinder(val listener: CardClickHandler?, val card: FeedCard) :
  ItemViewBinder<FeedItem, DiscoverFeedItemBinder.ViewHolder>() {
  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
    val root = inflater.inflate(R.layout.item_discover_feed, parent, false)
    return ViewHolder(root)
  }

  override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
    // The position is read once here and captured by the click lambda, so a click reports the
    // position from the last bind.
    holder.onBind(getPosition(holder), item)
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun onBind(position: Int, item: FeedItem) {
      // The listener is replaced on every bind, so a recycled view reports its current item rather
      // than the one it showed before.
      itemView.setOnClickListener {
        listener?.onItemClick(card, item, position)
      }
      loadCover(item)
    }

    // Animated webp covers are shown only when both config switches allow it
    private fun loadCover(item: FeedItem) {
      // The ".webp" test matches anywhere in the URL, so "a.webp?x=1" takes the animated path.
      if (!TextUtils.isEmpty(item.feedDynamicCover) &&
        item.feedDynamicCover.contains(".webp") && AppConfig.isDynamicCoverOpen()
        && AppConfig.isDynamicCoverShown()
      ) {
        loadDynamicWebp(item)
      } else {
        loadStaticImage(item)
      }
    }

    private fun loadDynamicWebp(item: FeedItem) {
      // One CenterCrop is used twice: as-is for bitmap results, and wrapped so it also applies
      // when Glide decodes the URL to a WebpDrawable.
      val option = CenterCrop()
      GlideApp.with(itemView.context)
        .load(item.feedDynamicCover)
        .optionalTransform(option)
        .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(option))
        .placeholder(R.color.gray_b4)
        .error(R.color.gray_b4)
        .into(itemView.findViewById<ImageView>(ResourceIds.iv_cover))
    }

    /**
     * No transformation is set here, so scaling of the static cover is left to the ImageView.
     */
    private fun loadStaticImage(item: FeedItem) {
      GlideApp.with(itemView.context)
        .load(item.feedCover)
        .placeholder(R.color.gray_b4)
        .error(R.color.gray_b4)
        .into(itemView.findViewById<ImageView>(ResourceIds.iv_cover))
    }

  }

}
