/*
 * Binds FeedItem objects into list cells, choosing for each item a click action, which overlay
 * views show and how the cover image loads. onBindViewHolder passes the holder's position and the
 * item to ViewHolder.bind, which branches on verifyStatus, sets overlay visibility and then loads
 * the cover as a static image or an animated webp through Glide. Items with status 0 or 1 post an
 * ItemClickCommand with the flag false when clicked. Other items open dialogs that can send a
 * remove request or an appeal tracking call, and then post events for listeners to handle. The
 * binder-wide type value also adjusts the play icon, view count and pinned tag.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.fragment.MyPageFragmentBase.ItemClickCommand as ViewItemClickCommand
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.ActivityUtils
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import java.util.HashMap

/**
 * activity is only used to build dialogs, and type is passed into every ItemClickCommand and also
 * checked against 23 and 5 while binding.
 */
class MyPageItemBinder(val activity: Activity?, val type: Int?) : ItemViewBinder<FeedItem, MyPageItemBinder.ViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root: View = inflater.inflate(R.layout.item_my_page_fragment, parent, false)
        return ViewHolder(root)
    }

    /**
     * The position is read once here and captured by the click lambdas, so a dialog that opens
     * later still reports the position the cell had when it was bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: FeedItem) {
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {}

        /**
         * Calls for views whose context is no longer alive are dropped, so Glide never starts a
         * request against a finished context; the gray color is shown while loading and on
         * failure.
         */
        private fun loadImage(imageView: ImageView?, url: String?) {
            if (imageView == null || !ActivityUtils.isContextAlive(imageView.context)) {
                return
            }
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.background = null
            GlideApp.with(imageView.context)
                    .load(url)
                    .placeholder(R.color.gray_b4)
                    .error(R.color.gray_b4)
                    .into(imageView)
        }

        /**
         * Cells are recycled, so each branch sets the visibility of play_iv, view_count_tv,
         * warn_iv and processing_tv again and replaces the click listener. Otherwise a cell could
         * keep the state of the item it showed before.
         */
        internal fun bind(position: Int, item: FeedItem) {
            // Status 0 and 1 take identical paths, 3 opens the appeal-received dialog, and every
            // other value, including negatives, opens the remove/appeal dialog.
            when (item.verifyStatus) {
                0 -> {
                    // ThrottledClickListener wraps every handler here; the false flag marks a
                    // plain click, while the dialogs post the same command with true after a
                    // remove.
                    itemView.setOnClickListener(ThrottledClickListener({ViewItemClickCommand(
                        position,
                        type,
                        false
                    ).onEvent()}))
                    itemView.findViewById<ImageView>(ResourceIds.play_iv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ResourceIds.warn_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.processing_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).text = CountFormatter.formatCount(item.viewCount)
                    loadCover(item)
                }
                1 -> {
                    itemView.setOnClickListener(ThrottledClickListener({ViewItemClickCommand(
                        position,
                        type,
                        false
                    ).onEvent()}))
                    itemView.findViewById<ImageView>(ResourceIds.play_iv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ResourceIds.warn_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.processing_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).text = CountFormatter.formatCount(item.viewCount)
                    loadCover(item)
                }
                // The warning icon replaces the play icon and view count, and the click shows the
                // appeal tips instead of posting a click command.
                3 -> {
                    itemView.setOnClickListener(ThrottledClickListener({ showAppealReceivedTips(item, position)}))
                    itemView.findViewById<ImageView>(ResourceIds.play_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.processing_tv).visibility = View.GONE
                    itemView.findViewById<ImageView>(ResourceIds.warn_iv).visibility = View.VISIBLE
                    loadCover(item)
                }
                else -> {
                    itemView.setOnClickListener(ThrottledClickListener({ showDeleteDialog(item, position) }))
                    itemView.findViewById<ImageView>(ResourceIds.play_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.view_count_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(ResourceIds.processing_tv).visibility = View.GONE
                    itemView.findViewById<ImageView>(ResourceIds.warn_iv).visibility = View.VISIBLE
                    loadCover(item)
                }
            }
            // With type 23 the play icon becomes a lock and the view count is hidden again,
            // overriding what the status branch set.
            if (type == 23) {
                itemView.findViewById<ImageView>(ResourceIds.play_iv).setImageResource(R.drawable.ic_lock)
                itemView.findViewById<TextView>(ResourceIds.view_count_tv).visibility = View.GONE
            }

            // friends_iv is visible only when viewPrivacy equals exactly 1; any other value hides
            // it.
            if (item.viewPrivacy == 1) {
                itemView.findViewById<ImageView>(ResourceIds.friends_iv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(ResourceIds.friends_iv).visibility = View.GONE
            }
            // pinned_tag is only touched when type is 5, so for other types it keeps whatever the
            // layout or an earlier bind left.
            if (type == 5) {
                if (item.pin == 1) {
                    itemView.findViewById<TextView>(ResourceIds.pinned_tag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ResourceIds.pinned_tag).visibility = View.GONE
                }
            }
        }

        /**
         * The remove button sends removeContent with the item id; the appeal button records the
         * appeal, updates the item and chains into the tips dialog.
         */
        private fun showDeleteDialog(feedItem: FeedItem, position: Int) {
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            val builder = AlertDialog.Builder(
                activity!!, R.style.AlertPurpleButtonTheme
            )
            builder.setMessage(R.string.review_not_passed)
            builder.setPositiveButton(R.string.remove, { _, _ ->
                val extra = HashMap<String, Any>()
                extra["id"] = feedItem.id
                WelvilorApi.removeContent(extra, BaseResultHandler())
                // The remove request is fired without waiting for its result, and the removal
                // event is posted with true immediately afterwards.
                ViewItemClickCommand(position, type, true).onEvent()
            })
            builder.setNegativeButton(R.string.appeal, { _, _ ->
                val extra = HashMap<String, Any>()
                extra["id"] = feedItem.id
                WelvilorApi.trackEvent(extra)
                // Setting status 3 on the shared item means the next bind of this cell takes the
                // appeal branch, so later clicks show the tips dialog instead of this one.
                feedItem.verifyStatus = 3
                // The event carries the changed item, and the list position travels in the count
                // field so listeners can locate the cell.
                val eventBuilder = FeedItemDetailEvent.builder()
                eventBuilder.setFeedItem(feedItem)
                eventBuilder.setCount(position)
                eventBuilder.build().onEvent()
                showAppealReceivedTips(feedItem, position)
            })
            builder.show()
        }

        // Animated webp covers are used only when the config enables them.
        private fun loadCover(item : FeedItem) {
            // TextUtils.isEmpty covers both null and "", which is what lets the !! on the next
            // line run only for a non-empty string. For example, "a.webp" with both config flags
            // on loads the animated cover, while "a.gif" or either flag off falls back to
            // smallThumbnail.
            if (TextUtils.isEmpty(item.smallDynamicThumbnail)
                || !item.smallDynamicThumbnail!!.contains(".webp") || !AppConfig.isDynamicCoverOpen() || !AppConfig.isDynamicCoverShown()) {
                loadImage(itemView.findViewById(ResourceIds.cover_iv), item.smallThumbnail)
            } else {
                loadDynamicWebp(itemView.findViewById(ResourceIds.cover_iv), item.smallDynamicThumbnail)
            }
        }

        /**
         * Performs the same alive-context check and view reset as loadImage, then adds the crop
         * transformation for animated frames.
         */
        private fun loadDynamicWebp(imageView: ImageView?, url: String?) {
            if (imageView == null || !ActivityUtils.isContextAlive(imageView.context)) {
                return
            }
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.background = null
            // The same transformation is applied to static bitmaps and to animated webp frames.
            val transformation = com.bumptech.glide.load.resource.bitmap.CenterCrop()
            // optionalTransform applies the crop only when Glide can transform the decoded
            // resource, and the WebpDrawable overload crops each animated frame.
            GlideApp.with(imageView.context)
                .load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(imageView)
            }

        /**
         * Reached either from a status-3 cell or right after an appeal in showDeleteDialog.
         */
        private fun showAppealReceivedTips(feedItem: FeedItem, position: Int) {
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            val builder = AlertDialog.Builder(
                activity!!, R.style.AlertPurpleButtonTheme)
            builder.setMessage(R.string.appeal_received)
            // A null listener on "got it" just dismisses the dialog with no side effect.
            builder.setPositiveButton(R.string.got_it, null)
            // Removing from here sends the same request and posts the same removal command with
            // true as the remove button in showDeleteDialog.
            builder.setNegativeButton(R.string.remove_video, { _, _ ->
                val extra = java.util.HashMap<String, Any>()
                extra["id"] = feedItem.id
                WelvilorApi.removeContent(extra, BaseResultHandler())
                ViewItemClickCommand(position, type, true).onEvent()
            })
            builder.show()
        }
    }



}
