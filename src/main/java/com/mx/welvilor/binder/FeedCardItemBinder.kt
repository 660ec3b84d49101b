/*
 * Binds one feed card in a list: a header with title, optional subtitle, view count, avatar,
 * background and sponsored label, above a horizontal list of the card's feed items. The binder
 * creates one ViewHolder per inflated row. Each holder builds its horizontal layout manager,
 * padding decoration, nested MultiTypeAdapter and CardClickHandler once. onBind then refills them
 * for whichever card the row now shows. Rows are recycled, so every view that one card may set is
 * reset in the other branch, and nothing from a previous card stays visible.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.CardClickHandler
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.FeedMediaUtils
import com.mx.welvilor.view.DimensionPaddingHelper
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class FeedCardItemBinder(
    val activity: Activity,
    val fromType: Int,
    val fromStack: FromStack?
) : ItemViewBinder<FeedCard, FeedCardItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ViewHolder(inflater.inflate(R.layout.item_feed_card, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, item: FeedCard) {
        viewHolder.onBind(getPosition(viewHolder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val listener = CardClickHandler(activity, fromType, fromStack)

        private val layoutManager: LinearLayoutManager
        private val adapter: MultiTypeAdapter

        /**
         * Runs once per holder, not on each bind, because adding the decoration in onBind would
         * stack one more padding every time a recycled row is rebound.
         */
        init {
            layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            itemView.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
                .layoutManager = layoutManager
            itemView.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
                .addItemDecoration(DimensionPaddingHelper.createBannerPadding(itemView.context))
            adapter = MultiTypeAdapter()
        }

        fun onBind(position: Int, item: FeedCard) {
            itemView.findViewById<ConstraintLayout>(R.id.title_layout).setOnClickListener {
                listener.onCardClick(item)
            }
            // Registered on each bind so the inner item binder gets the current card along with
            // the holder's shared click listener.
            adapter.register(FeedItem::class.java, DiscoverFeedItemBinder(listener, item))
            itemView.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
                .adapter = adapter
            adapter.setItems(item.feeds)
            // A full refresh is needed because the whole item list is replaced when a recycled row
            // shows another card.
            adapter.notifyDataSetChanged()

            itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = item.name
            itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle).apply {
                // A null or empty subtitle hides the view with GONE, so it takes no space instead
                // of leaving a blank line.
                if (TextUtils.isEmpty(item.subtitle)) {
                    visibility = View.GONE
                } else {
                    text = item.subtitle
                    visibility = View.VISIBLE
                }
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_view_count).apply {
                // The plural form is picked from the raw total cast to Int, while the shown number
                // comes from CountFormatter. A total of 1 picks the singular form, and 1500 picks
                // the plural form with CountFormatter's text for 1500.
                text = itemView.context.resources.getQuantityString(
                    R.plurals.view_number,
                    item.total.toInt(),
                    CountFormatter.formatCount(item.total)
                )
            }

            // Only hashtag cards get an avatar, and ic_hashtag is shown while the poster image
            // loads.
            if (item.type == "c_hashtag") {
                val hashtagImage = FeedMediaUtils.findPosterByType(
                    item.attach?.posterList,
                    "hashtag",
                    false
                )
                GlideApp.with(itemView.context)
                        .load(hashtagImage.url)
                        .placeholder(R.drawable.ic_hashtag)
                        .into(itemView.findViewById<RoundedImageView>(R.id.iv_avatar))
            } else {
                // Cancels any pending load and blanks the view, so a recycled row does not keep a
                // previous hashtag card's image.
                itemView.findViewById<RoundedImageView>(R.id.iv_avatar).also {
                    GlideApp.with(itemView.context).clear(it)
                    it.setImageDrawable(null)
                }
            }

            itemView.findViewById<AppCompatImageView>(R.id.iv_background).also {
                // The mask follows the background's visibility, so it appears only when a
                // background URL exists.
                val background = FeedMediaUtils.findPosterByType(item.attach?.posterList, "background", false)
                if (!TextUtils.isEmpty(background.url)) {
                    GlideApp.with(itemView.context).load(background.url).into(it)
                    it.visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_background_mask).visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_background_mask).visibility = View.GONE
                }
            }

            itemView.findViewById<AppCompatTextView>(R.id.tv_label).also {
                // The label shows only when isSponsored is exactly 1; a null attach hides it.
                it.visibility = if (item.attach?.isSponsored == 1) View.VISIBLE else View.GONE
            }

            if (!item.feeds.isNullOrEmpty()) {
                // Resets the horizontal scroll position a recycled row kept from its previous
                // card, and is skipped when there are no items to scroll to.
                itemView.findViewById<RecyclerView>(R.id.horizontal_recycler_view).scrollToPosition(0)
            }
        }
    }


}
