/*
 * Renders one top-level comment as a list row and manages a nested list of that comment's replies
 * inside the row. CommentItemBinder creates and fills each ViewHolder. Each holder owns a
 * MultiTypeAdapter for the replies, and keeps two lists: replyList holds the rows shown, and
 * addReplyList holds the ids already shown so that later pages can drop duplicates. Requests go
 * out through itemClickListener with the holder passed as the callback, and results come back
 * through onLoadReplyDone, onAddReplyCommentDone, onLikeReplyDone and onDeleteReplyDone. The like
 * and delete callbacks read replyPosition, so onCommentLikeClick or onCommentViewClick must set it
 * before the matching request is sent.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.OnCommentItemClickListener
import com.mx.welvilor.listener.CommentClickListener
import com.mx.welvilor.listener.OnCommentReplyListener
import com.mx.welvilor.listener.ViewHolderBinder
import com.mx.welvilor.module.CommentItem
import com.mx.welvilor.module.CommentListBean
import com.mx.welvilor.module.UploadSpecificBean
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.view.richtext.RichTextView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

/**
 * publisherId is compared with each comment's publisher to show the creator badge and is passed on
 * to the reply binder. spanClickListener handles taps on rich-text spans in both comments and
 * replies.
 */
class CommentItemBinder(val publisherId: String?,
                        val itemClickListener: OnCommentItemClickListener,
                        val spanClickListener: ViewHolderBinder<UploadSpecificBean>) : ItemViewBinder<CommentItem, CommentItemBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: CommentItem) {
        // The adapter position from getPosition becomes commentPosition, which every listener call
        // about this comment or its replies reports.
        holder.bind(getPosition(holder), item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_comment, parent, false)
        return ViewHolder(view)
    }

    /**
     * The holder serves two roles: the reply binder uses it as the click listener for reply rows,
     * and itemClickListener uses it as the callback that reports finished loads, adds, likes and
     * deletes.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), OnCommentReplyListener, CommentClickListener {
        /**
         * This is the index in replyList of the reply last liked or acted on. onLikeReplyDone and
         * onDeleteReplyDone read it instead of taking a position.
         */
        private var replyPosition: Int = 0
        private var commentPosition: Int = 0
        private var replyList: ArrayList<CommentItem> = arrayListOf()
        /**
         * These are the ids of replies already in replyList, whether preloaded in bind or added
         * locally. onLoadReplyDone uses them to skip the same replies when they arrive in a
         * fetched page.
         */
        private var addReplyList: ArrayList<String> = arrayListOf()
        private var commentItem = CommentItem()
        /**
         * This is the paging token passed to onLoadMoreReplies. A tap on the view-reply row loads
         * more while the token is non-null and collapses the list when it is null.
         */
        private var next: String? = ""

        private var layoutManager: LinearLayoutManager? = null
        private var adapter: MultiTypeAdapter? = null

        init {
            // The layout manager is kept in a field so that onLikeReplyDone can find a reply's
            // child view by its position.
            layoutManager = object : LinearLayoutManager(itemView.context) {}
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view)?.let {
                it.layoutManager = layoutManager
            }
            // The adapter is created once per holder with an empty list. The reply binder is
            // registered and the items are set on every bind.
            adapter = MultiTypeAdapter(ArrayList<Any>())
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).adapter = adapter
            // The nested list's own refresh and load-more are turned off. Paging is driven only by
            // the view-reply row.
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).setLoadMoreEnable(false)
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).setRefreshEnable(false)
        }

        private fun clearReplyList() {
            // This empties both the shown replies and the set of known ids. Callers decide whether
            // to notify the adapter.
            if (replyList.isNotEmpty()) {
                replyList.clear()
            }
            if (addReplyList.isNotEmpty()) {
                addReplyList.clear()
            }
        }

        private fun collapseReplyList() {
            // Resetting next to "" makes the next tap on the view-reply row load from the first
            // page again.
            next = ""
            clearReplyList()
            if (!commentItem.replyComments.isNullOrEmpty()) {
                // The replies cached on the item are cleared too, so rebinding this comment later
                // does not show them again.
                commentItem.replyComments.clear()
            }
            adapter?.notifyDataSetChanged()
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).visibility = View.GONE
            // The row text goes back to the full reply count, because no replies are shown after
            // collapsing.
            updateReplyCommentCount(commentItem.replyCount)
            itemClickListener.onCommentRemoved(layoutPosition)
        }

        private fun loadReplyList() {
            // The view-reply row is replaced by a loading indicator until onLoadReplyDone restores
            // it.
            itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).visibility = View.GONE
            itemView.findViewById<View>(ResourceIds.reply_loading_layout).visibility = View.VISIBLE
            itemClickListener.onLoadMoreReplies(commentItem, commentPosition, next, this)
        }

        internal fun bind(position: Int, item: CommentItem) {
            commentItem = item
            commentPosition = position
            // The reply area and the view-reply row are hidden when the comment has no replies.
            itemView.findViewById<LinearLayout>(ResourceIds.reply_layout).visibility = if (item.replyCount == 0L) View.GONE else View.VISIBLE
            itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).visibility = if (item.replyCount == 0L) View.GONE else View.VISIBLE
            itemView.findViewById<View>(ResourceIds.reply_loading_layout).visibility = View.GONE
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).visibility = View.GONE
            updateReplyCommentCount(item.replyCount)

            // Holders are reused for other comments, so the previous comment's replies must be
            // cleared before refilling.
            clearReplyList()
            if (!item.replyComments.isNullOrEmpty()) {
                // save replies
                replyList.addAll(item.replyComments)
                itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).visibility = View.VISIBLE
                // save ids
                item.replyComments.forEach { addReplyList.add(it.id) }
                // The row offers the replies not yet shown. For example, with replyCount 5 and 2
                // preloaded replies, the text shows 3.
                if (item.replyComments.size.toLong() < item.replyCount) {
                    itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).visibility = View.VISIBLE
                    updateReplyCommentCount(item.replyCount - item.replyComments.size.toLong())
                } else {
                    itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).visibility = View.GONE
                }
            }
            // The parent comment's id is handed to the reply binder on each bind, so reply rows
            // are tied to the comment currently bound.
            adapter?.register(CommentItem::class.java, CommentReplyItemBinder(publisherId, item.id, spanClickListener, this))
            adapter?.setItems(replyList)

            itemView.findViewById<RichTextView>(ResourceIds.comment_tv).setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    itemClickListener.onCommentAction(item, position, itemView.findViewById<RichTextView>(ResourceIds.comment_tv), false, null)
                    return true
                }
            })
            itemView.findViewById<RichTextView>(ResourceIds.comment_tv).setOnClickListener {
                // A tap counts as a reply request only while the text view reports no selection,
                // with both ends at -1.
                if (itemView.findViewById<RichTextView>(ResourceIds.comment_tv).selectionStart == -1 &&
                        itemView.findViewById<RichTextView>(ResourceIds.comment_tv).selectionEnd == -1) {
                    // The false flag marks this as a top-level comment. Reply-row handlers pass
                    // true.
                    itemClickListener.onCommentReply(item, position, false, this)
                }
            }
            itemView.findViewById<LinearLayout>(ResourceIds.like_layout).setOnClickListener {
                itemClickListener.onCommentLikeChanged(item, position, false, null)
            }
            itemView.findViewById<RoundedImageView>(ResourceIds.avatar_iv).setOnClickListener {
                itemClickListener.onCommentClick(item, position)
            }
            itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).setOnClickListener {
                // A null next means all pages were fetched, so the tap collapses the list. Any
                // other value, including the initial "", fetches a page.
                if (next == null) {
                    collapseReplyList()
                } else {
                    loadReplyList()
                }
            }
            // The avatar's source data is cached on disk. A gray placeholder shows while it loads
            // and a fallback avatar shows if loading fails.
            val feedRequestBuilder = GlideApp.with(itemView.context).load(item.publisher.avatar).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(R.drawable.ic_avatar_gray).error(R.drawable.ic_avatar)
            feedRequestBuilder.into(itemView.findViewById<RoundedImageView>(ResourceIds.avatar_iv))
            itemView.findViewById<AppCompatTextView>(ResourceIds.name_tv).text = item.publisher.name
            // TextUtils.equals treats two nulls as equal, so a null publisher id with a null
            // publisherId still shows the creator badge.
            itemView.findViewById<AppCompatTextView>(ResourceIds.creator_tv).visibility = if (TextUtils.equals(item.publisher.id, publisherId)) View.VISIBLE else View.GONE
            updateLikeStatus(item)
            // With empty content, the text is cleared and the method returns early, so no time
            // suffix is added. The verified badge is still set on this path.
            if (TextUtils.isEmpty(item.content)) {
                itemView.findViewById<RichTextView>(ResourceIds.comment_tv).text = ""
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_verified).visibility = if (item.publisher.isVerified) View.VISIBLE else View.GONE
                return
            }

            // Content is used as plain text when it has no special segments. Otherwise the view
            // builds rich text with clickable spans.
            val builder = if (item.specificList.isNullOrEmpty()) {
                SpannableStringBuilder(item.content)
            } else {
                itemView.findViewById<RichTextView>(ResourceIds.comment_tv).buildText(item.content, item.specificList, spanClickListener)
            }

            // The relative publish time is appended after two spaces. For content "hi" and time
            // "3m", the text becomes "hi  3m" and the spans below cover offsets 2 to 6.
            val time = builder.append("  ").append(RelativeTimeUtils.formatRelativeTime(item.publishTime))
            val timeColor = ContextCompat.getColor(itemView.context, R.color.white_a40)
            val foregroundColorSpan = ForegroundColorSpan(timeColor)
            // The range starts at content.length, so the spaces and time are dimmed and the
            // comment text keeps its color.
            time.setSpan(foregroundColorSpan, item.content.length, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            val sizeSpan = RelativeSizeSpan(0.857f)
            // The time suffix is shrunk to 0.857 of the normal text size.
            time.setSpan(sizeSpan, item.content.length, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            itemView.findViewById<RichTextView>(ResourceIds.comment_tv).text = time
            // LinkMovementMethod is needed for the clickable spans built by buildText to respond
            // to taps.
            itemView.findViewById<RichTextView>(ResourceIds.comment_tv).movementMethod = LinkMovementMethod.getInstance()

            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_verified).visibility = if (item.publisher.isVerified) View.VISIBLE else View.GONE
        }

        /**
         * The heart is red when liked and gray otherwise. The count is hidden at zero and
         * otherwise shown in the formatted form from CountFormatter.
         */
        fun updateLikeStatus(item: CommentItem) {
            itemView.findViewById<AppCompatImageView>(ResourceIds.like_iv).setImageResource(if (item.liked) R.drawable.ic_like_red else R.drawable.ic_like_gray)
            itemView.findViewById<AppCompatTextView>(ResourceIds.like_count_tv).visibility = if (item.likedCount == 0L) View.GONE else View.VISIBLE
            itemView.findViewById<AppCompatTextView>(ResourceIds.like_count_tv).text = CountFormatter.formatCount(item.likedCount)
            itemView.findViewById<AppCompatTextView>(ResourceIds.like_count_tv).setTextColor(itemView.context.resources.getColor(if (item.liked) R.color.comment_like else R.color.white_a40))
        }

        override fun onCommentReplyClick(item: CommentItem?, position: Int) {
            // The reply's own position is ignored. The parent's position is forwarded with true,
            // which marks a reply to a reply.
            itemClickListener.onCommentReply(item, commentPosition, true, this@ViewHolder)
        }

        override fun onCommentLikeClick(item: CommentItem?, position: Int) {
            // item = reply comment item
            // position = reply item position

            replyPosition = position
            // replyPosition is stored before the request so that onLikeReplyDone can find which
            // reply row to update.
            itemClickListener.onCommentLikeChanged(item, commentPosition, true, this@ViewHolder)
        }

        private fun updateReplyCommentCount(replyCount: Long) {
            // The expand icon is always restored here, because the count is only shown in the
            // not-yet-expanded state.
            itemView.findViewById<AppCompatTextView>(ResourceIds.view_reply_tv).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(ResourceIds.view_reply_tv).text = itemView.context.getString(R.string.view_reply_comment, replyCount)
            itemView.findViewById<AppCompatImageView>(ResourceIds.expand_reply_iv).setImageResource(R.drawable.ic_comment_expand)
        }

        override fun onLoadReplyDone(bean: CommentListBean?) {
            // The loading indicator is hidden and the row is restored even for a null result. A
            // null bean leaves next unchanged, so the next tap retries the same page.
            itemView.findViewById<View>(ResourceIds.reply_loading_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ResourceIds.view_reply_layout).visibility = View.VISIBLE
            if (bean == null) {
                return
            }
            next = bean.next
            if (!bean.comments.isNullOrEmpty()) {
                itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).visibility = View.VISIBLE
                // Replies already shown are removed from the fetched page, and their ids are
                // dropped because each reply is expected to appear only once. For example, with
                // shown ids {a, b} and a page of [a, c], only c is appended and the known ids
                // become {b}.
                val iterator = bean.comments.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // skip replies that are already shown
                    if (addReplyList.contains(item.id)) {
                        iterator.remove()
                        addReplyList.remove(item.id)
                    }
                }
                // Replies are appended after the current ones, so the insertion range starts at
                // the old size.
                val start = replyList.size
                replyList.addAll(bean.comments)

                adapter?.notifyItemRangeInserted(start, bean.comments.size)
            }

            // When next is null or empty, the row offers to collapse the list. Otherwise it offers
            // to view more.
            itemView.findViewById<AppCompatTextView>(ResourceIds.view_reply_tv).text = itemView.context.getString(
                    if (next == null || next!!.isEmpty()) R.string.view_reply_collapse else R.string.view_reply_view_more)
            itemView.findViewById<AppCompatImageView>(ResourceIds.expand_reply_iv).setImageResource(
                if (next == null || next!!.isEmpty()) R.drawable.ic_comment_collapse else R.drawable.ic_comment_expand
            )
        }

        override fun onAddReplyCommentDone(item: CommentItem?, isTop: Boolean) {
            commentItem.replyCount = commentItem.replyCount + 1L
            itemView.findViewById<LinearLayout>(ResourceIds.reply_layout).visibility = View.VISIBLE
            itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).visibility = View.VISIBLE
            replyList.add(0, item!!)
            adapter?.notifyItemInserted(0)
            // The positions of all following rows shift, so they are rebound.
            adapter?.notifyItemRangeChanged(0, replyList.size)
            if (isTop) {
                // When requested, the nested list scrolls to the new top reply after a 200 ms
                // delay.
                itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).postDelayed(object : Runnable {
                    override fun run() {
                        itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).scrollToPosition(0)
                    }
                }, 200)
            }
            // The id is recorded so the same reply is skipped if a later page also contains it.
            addReplyList.add(item.id)
        }

        override fun onLikeReplyDone(item: CommentItem) {
            // The cached reply at replyPosition is updated in place.
            replyList[replyPosition].likedCount = item.likedCount
            replyList[replyPosition].liked = item.liked
            // If that reply's view is on screen, it is refreshed directly through its holder
            // instead of rebinding through the adapter. The cast relies on replies being the only
            // type registered in this adapter.
            layoutManager?.findViewByPosition(replyPosition)?.let {
                val holder: CommentReplyItemBinder.ViewHolder = itemView.findViewById<MxRecyclerView>(ResourceIds.reply_recycler_view).getChildViewHolder(it) as CommentReplyItemBinder.ViewHolder
                holder.updateLikeStatus(replyList[replyPosition])
            }
        }

        override fun onDeleteReplyDone() {
            // If replyPosition is outside the current list, the deletion is ignored and the count
            // is left unchanged.
            if (replyPosition >= replyList.size) {
                return
            }
            commentItem.replyCount = commentItem.replyCount - 1L
            replyList.removeAt(replyPosition)
            adapter?.notifyItemRemoved(replyPosition)
            // Positions after the removed row shift down, so they are rebound.
            adapter?.notifyItemRangeChanged(replyPosition, replyList.size)
            if (replyList.isEmpty()) {
                // Deleting the last shown reply hides the reply area.
                itemView.findViewById<LinearLayout>(ResourceIds.reply_layout).visibility = View.GONE
            }
        }

        override fun onCommentClick(item: CommentItem?, position: Int) {
            // The tap is forwarded with the reply's own position, unlike the like and action
            // handlers, which forward the parent position.
            itemClickListener.onCommentClick(item, position)
        }

        override fun onCommentViewClick(item: CommentItem?, position: Int, view: View?) {
            // item = reply comment item
            // position = reply item position

            replyPosition = position
            // replyPosition is stored before the request, so that onDeleteReplyDone removes the
            // right row.
            itemClickListener.onCommentAction(item, commentPosition, view, true, this@ViewHolder)
        }
    }
}
