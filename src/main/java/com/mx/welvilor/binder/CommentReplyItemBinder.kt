/*
 * Renders one reply row in a comment thread list built on multitype's ItemViewBinder.
 * onCreateViewHolder inflates the row and onBindViewHolder passes the adapter position and
 * CommentItem to ViewHolder.bind. bind wires each click target to the CommentClickListener, loads
 * the avatar, name, author badge and like state, and builds the comment text. The two ids given at
 * construction decide whether the author badge shows and whether the text gets a "reply to name:"
 * prefix. Mention spans come from RichTextView.buildText when specificList has entries, and their
 * clicks go to spanClickListener.
 */
package com.mx.welvilor.binder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.listener.CommentClickListener
import com.mx.welvilor.listener.ViewHolderBinder
import com.mx.welvilor.module.CommentItem
import com.mx.welvilor.module.UploadSpecificBean
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.view.richtext.RichTextView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * publisherId is compared with each reply's publisher id for the author badge; TextUtils.equals
 * treats two nulls as equal, so a null publisherId also matches a reply whose publisher id is
 * null. commentId is compared with reply_cid to tell direct replies from replies to replies.
 */
class CommentReplyItemBinder(
    val publisherId: String?,
    val commentId: String,
    val spanClickListener: ViewHolderBinder<UploadSpecificBean>,
    val itemClickListener: CommentClickListener
) :
    ItemViewBinder<CommentItem, CommentReplyItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_comment_reply, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CommentItem) {
        // The click lambdas set in bind capture this Int, so they report the position as it was at
        // the last bind.
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are set again on every bind so a recycled row never calls back with the item
         * it showed before.
         */
        internal fun bind(position: Int, item: CommentItem) {
            val commentTV = itemView.findViewById<RichTextView>(R.id.comment_tv)
            // Returning true consumes the long press, so the plain click listener below does not
            // also fire for it.
            commentTV.setOnLongClickListener {
                itemClickListener.onCommentViewClick(item, position, itemView)
                true
            }
            commentTV.setOnClickListener {
                // The reply callback runs only when the text has no selection (both ends -1).
                // LinkMovementMethod selects a link span while it is pressed, so a tap on a
                // mention does not also open a reply.
                if (commentTV.selectionStart == -1 && commentTV.selectionEnd == -1) {
                    itemClickListener.onCommentReplyClick(
                        item,
                        position
                    )
                }
            }
            itemView.findViewById<LinearLayout>(R.id.like_layout)
                .setOnClickListener {
                    itemClickListener.onCommentLikeClick(
                        item,
                        position
                    )
                }
            itemView.findViewById<RoundedImageView>(R.id.avatar_iv)
                .setOnClickListener { itemClickListener.onCommentClick(item, position) }

            // DATA caches the downloaded source bytes on disk. The placeholder shows while
            // loading, and the error drawable shows if the load fails.
            GlideApp.with(itemView.context).load(
                item.publisher.avatar
            ).diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .into(itemView.findViewById<RoundedImageView>(R.id.avatar_iv))
            itemView.findViewById<AppCompatTextView>(R.id.name_tv)
                .text = item.publisher.name
            // updateLikeStatus is public, so the like icon and count can be refreshed on their own
            // without rebinding the whole row.
            updateLikeStatus(item)

            //作者
            itemView.findViewById<AppCompatTextView>(R.id.creator_tv).visibility =
                if (TextUtils.equals(
                        item.publisher.id,
                        publisherId
                    )
                ) View.VISIBLE else View.GONE
            // When content is empty, the comment text, its movement method and the verified icon
            // keep whatever the view already held.
            if (!TextUtils.isEmpty(item.content)) {
                // A direct reply has reply_cid equal to the thread's commentId and gets no prefix.
                // Any other reply_cid marks a reply to a reply, which is prefixed only if
                // replyPublisher is present.
                val isSubReply = !TextUtils.equals(commentId, item.reply_cid)
                if (isSubReply && item.replyPublisher != null) {
                    val replyFormat = itemView.context.getString(R.string.comment_reply_to)
                    val replyText =
                        "$replyFormat ${item.replyPublisher.name}: "
                    var contentBuilder = SpannableStringBuilder(item.content)
                    if (!item.specificList.isNullOrEmpty()) {
                        contentBuilder =
                            itemView.findViewById<RichTextView>(R.id.comment_tv)
                                .buildText(
                                    item.content,
                                    item.specificList,
                                    spanClickListener
                                )
                    }
                    // Resulting text is "<format> <name>: <content>  <relative time>", built by
                    // appending a copy of contentBuilder after the prefix.
                    val replyBuilder =
                        SpannableStringBuilder(replyText).apply {
                            append(contentBuilder)
                            append("  ")
                            append(
                                RelativeTimeUtils.formatRelativeTime(item.publishTime)
                            )
                            // The range starts one past the format to skip the space and covers
                            // only the name, not the colon. With a format of length 8 and name
                            // "Ann", it spans 9 to 12.
                            setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.white_a40
                                    )
                                ),
                                replyFormat.length + 1,
                                replyFormat.length + 1 + item.replyPublisher.name.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // The start is the end of the content, so the grey covers the two
                            // spaces and the time. With replyText of length 14 and content of 20,
                            // the range is 34 to the end.
                            setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.white_a40
                                    )
                                ), replyText.length + contentBuilder.length, this.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // The same trailing range is shrunk to 0.857 of the normal text size.
                            setSpan(
                                RelativeSizeSpan(0.857f),
                                replyText.length + contentBuilder.length, this.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    itemView.findViewById<RichTextView>(R.id.comment_tv)
                        .text = replyBuilder
                } else {
                    var contentBuilder = SpannableStringBuilder(item.content)
                    if (!item.specificList.isNullOrEmpty()) {
                        contentBuilder =
                            itemView.findViewById<RichTextView>(R.id.comment_tv)
                                .buildText(
                                    item.content,
                                    item.specificList,
                                    spanClickListener
                                )
                    }
                    // Here apply mutates contentBuilder itself and appends the spacer and time
                    // directly to it.
                    val replyBuilder =
                        contentBuilder.apply {
                            append("  ")
                            append(
                                RelativeTimeUtils.formatRelativeTime(item.publishTime)
                            )
                            // The start index is the original content length. With 10 characters
                            // of content and the time "3m", grey and shrinking cover indexes 10 to
                            // 14.
                            setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.white_a40
                                    )
                                ), item.content.length, this.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            setSpan(
                                RelativeSizeSpan(0.857f),
                                item.content.length, this.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    itemView.findViewById<RichTextView>(R.id.comment_tv)
                        .text = replyBuilder
                }
                // Without LinkMovementMethod the TextView does not dispatch taps to the clickable
                // mention spans built above.
                itemView.findViewById<RichTextView>(R.id.comment_tv).movementMethod =
                    LinkMovementMethod.getInstance()
                itemView.findViewById<AppCompatImageView>(R.id.iv_verified)
                    .visibility =
                    if (item.publisher.isVerified) View.VISIBLE else View.GONE
            }
        }

        /**
         * The count is hidden when likedCount is exactly 0, and otherwise shown as formatted by
         * CountFormatter. The liked flag picks the red icon and comment_like colour, or the grey
         * icon and white_a40.
         */
        fun updateLikeStatus(item: CommentItem) {
            itemView.findViewById<AppCompatImageView>(R.id.like_iv)
                .setImageResource(if (item.liked) R.drawable.ic_like_red else R.drawable.ic_like_gray)
            itemView.findViewById<AppCompatTextView>(R.id.like_count_tv)
                .visibility = if (0L == item.likedCount) View.GONE else View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.like_count_tv).text =
                CountFormatter.formatCount(item.likedCount)
            itemView.findViewById<AppCompatTextView>(R.id.like_count_tv).setTextColor(
                itemView.context.resources.getColor(
                    if (item.liked) R.color.comment_like else R.color.white_a40
                )
            )
        }
    }
}
