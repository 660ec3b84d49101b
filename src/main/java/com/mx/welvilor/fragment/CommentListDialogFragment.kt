/*
 * The bottom sheet reads its video and source type from the arguments that create stores. One
 * comments list backs the adapter: loadComments fills it page by page, and sends and deletes edit
 * it in place. The fragment is the click listener of every CommentItemBinder row. Reply lists live
 * in their row holders, so new replies, reply pages, reply likes and reply deletes go back through
 * the OnCommentReplyListener that each holder passes in. Network callbacks check view first, so
 * answers that arrive after the view is gone change nothing.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.activity.HashtagActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.CommentItemBinder
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.OnCommentItemClickListener
import com.mx.welvilor.listener.OnCommentReplyListener
import com.mx.welvilor.listener.ValueCallback
import com.mx.welvilor.listener.ViewHolderBinder
import com.mx.welvilor.module.CommentItem
import com.mx.welvilor.module.CommentListBean
import com.mx.welvilor.module.CommentResponse
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.UploadSpecificBean
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.view.ClickableColorSpan
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import kotlinx.android.synthetic.main.fragment_comment_list.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The comment sheet of a video: pages of v1/comment/list, replies of a comment, adding a comment or
 * a reply, liking and deleting. The count shown (and told to the count listener) follows every add
 * and delete.
 */
class CommentListDialogFragment : BaseBottomSheetFragment(), OnCommentItemClickListener {

    /**
     * Set once in onCreate from the "feed_item" argument; the !! there throws if the fragment was
     * not built through create.
     */
    private lateinit var feedItem: FeedItem
    private var fromType = 0
    private val adapter = MultiTypeAdapter()
    private val comments = ArrayList<Any>()
    /**
     * Paging token of the last page received; null or empty means there are no more pages to load.
     */
    private var next: String? = null
    /**
     * Stops overlapping page loads; both callbacks clear it before anything else.
     */
    private var loading = false
    /**
     * Starts from the video's own count and never drops below zero, because changeCount clamps it.
     */
    private var commentCount = 0L
    private var countListener: ValueCallback<Long>? = null

    /** The comment being answered and the holder of its reply list; null for a new comment. */
    private var replyTarget: CommentItem? = null
    /**
     * Holder that receives the reply being written; it is set and cleared together with
     * replyTarget.
     */
    private var replyListener: OnCommentReplyListener? = null

    fun bindCommentCountListener(listener: ValueCallback<Long>?) {
        countListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedItem = requireArguments().getParcelable("feed_item")!!
        fromType = requireArguments().getInt("from_type")
        commentCount = feedItem.commentCount
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_comment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binder gets the video owner's id, this fragment for row clicks, and
        // spanClickListener for hashtag and mention spans.
        adapter.register(CommentItem::class.java, CommentItemBinder(feedItem.publisher?.id, this, spanClickListener))
        adapter.items = comments
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The listener fires on every scroll step at the bottom, but the loading flag and
                // the empty-token check turn the repeats into no-ops.
                if (!recyclerView.canScrollVertically(1)) {
                    loadComments(true)
                }
            }
        })
        close_iv.setOnClickListener { dismiss() }
        comment_send_tv.setOnClickListener { sendComment() }
        showCount()
        loadComments(false)
    }

    private fun showCount() {
        comment_count_tv.text = getString(R.string.comment_title, commentCount)
    }

    private fun changeCount(change: Long) {
        // The listener gets the raw change, not the clamped one: with a count of 2, deleting a
        // comment that has 4 replies passes -5 on, while the title shows 0.
        commentCount = Math.max(0L, commentCount + change)
        showCount()
        // The listeners add the change to the item they hold, which is this feedItem.
        countListener?.onResult(change)
    }

    private fun loadComments(loadMore: Boolean) {
        // A load-more needs a token; a page in flight is not asked for twice.
        if (loading || (loadMore && TextUtils.isEmpty(next))) {
            return
        }
        loading = true
        // Pages hold 20 comments; a fresh load sends a null token so the list starts over from the
        // top.
        WelvilorApi.getCommentsPage(feedItem.id, null, if (loadMore) next else null, 20,
            object : BaseResultHandler<CommentListBean>() {
                override fun onSuccess(result: CommentListBean?) {
                    // The flag is cleared before the view check, so a late answer still lets the
                    // next load run.
                    loading = false
                    if (view == null) return
                    next = result?.next
                    if (!loadMore) {
                        // A fresh load replaces the list, and a load-more appends to it.
                        comments.clear()
                    }
                    result?.comments?.let { comments.addAll(it) }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(businessErrorCode: Int, errorMessage: String?) {
                    loading = false
                    if (view != null) ToastUtils.showToast(R.string.load_error)
                }
            })
    }

    private fun sendComment() {
        val content = edit_text.text.toString().trim()
        if (content.isEmpty()) {
            return
        }
        if (!UserManager.isLogin()) {
            // Without a login the text stays in the box and the login flow starts instead.
            LoginHelper.startLogin(requireActivity(), childFragmentManager, "login", fromType, "commentClick", null, createFromStack())
            return
        }
        // The target and listener are captured now, so changing the reply target while the request
        // is in flight does not redirect the result.
        val target = replyTarget
        val listener = replyListener
        val params = HashMap<String, Any>()
        params["vid"] = feedItem.id
        params["content"] = content
        val callback = object : BaseResultHandler<CommentResponse>() {
            override fun onSuccess(result: CommentResponse?) {
                if (view == null) return
                // A missing cid counts as a failure; the server's toastMsg is shown when there is
                // one.
                if (result == null || TextUtils.isEmpty(result.cid)) {
                    ToastUtils.showToast(result?.toastMsg ?: getString(R.string.load_error))
                    return
                }
                val userInfo = UserManager.getUserInfo()
                val me = PublisherBean(userInfo?.id, userInfo?.name, userInfo?.avatar)
                // The local row is built from the cached user and the sent text, with zero likes
                // and the current time; the target's id and publisher mark it as a reply.
                val item = CommentItem(result.cid, userInfo?.name, "text", ArrayList(), false, 0L, content,
                    System.currentTimeMillis(), me, target?.id, target?.publisher)
                if (target == null) {
                    comments.add(0, item)
                    adapter.notifyItemInserted(0)
                    // the rows below rebind, so their clicks carry their new positions
                    adapter.notifyItemRangeChanged(1, comments.size - 1)
                    recycler_view.scrollToPosition(0)
                } else {
                    // A reply goes only into the holder's own reply list, not the top-level list.
                    listener?.onAddReplyCommentDone(item, true)
                }
                edit_text.setText("")
                // Puts the box back into new-comment mode with the default hint.
                setReplyTarget(null, null)
                // Comments and replies both add one to the count.
                changeCount(1)
            }

            override fun onError(businessErrorCode: Int, errorMessage: String?) {
                if (view != null) ToastUtils.showToast(errorMessage ?: getString(R.string.load_error))
            }
        }
        if (target == null) {
            WelvilorApi.postComment(params, callback)
        } else {
            // A reply carries the answered comment's id and uses the reply endpoint.
            params["cid"] = target.id
            WelvilorApi.postCommentReply(params, callback)
        }
    }

    private fun setReplyTarget(item: CommentItem?, listener: OnCommentReplyListener?) {
        replyTarget = item
        replyListener = listener
        edit_text.hint = if (item == null) getString(R.string.comment_hint)
        else getString(R.string.comment_reply_hint, item.publisher?.name ?: item.name)
        if (item != null) edit_text.requestFocus()
    }

    /** The avatar of a comment opens its author's page. */
    override fun onCommentClick(item: CommentItem?, position: Int) {
        val publisher = item?.publisher ?: return
        PublisherActivity.start(requireActivity(), publisher.id, publisher.avatar, publisher.name, createFromStack())
    }

    /** A tap on a comment's text answers it; the new reply goes to the holder's reply list. */
    override fun onCommentReply(item: CommentItem?, position: Int, isReply: Boolean, listener: OnCommentReplyListener?) {
        setReplyTarget(item, listener)
    }

    /** Loads the next page of replies of a comment into its holder. */
    override fun onLoadMoreReplies(item: CommentItem?, position: Int, next: String?, listener: OnCommentReplyListener?) {
        val comment = item ?: return
        // Reply pages hold 10 items; on error the holder gets null so it can stop waiting.
        WelvilorApi.getCommentReplies(feedItem.id, comment.id, next, 10, object : BaseResultHandler<CommentListBean>() {
            override fun onSuccess(result: CommentListBean?) {
                listener?.onLoadReplyDone(result)
            }

            override fun onError(businessErrorCode: Int, errorMessage: String?) {
                listener?.onLoadReplyDone(null)
            }
        })
    }

    override fun onCommentLikeChanged(item: CommentItem?, position: Int, isReply: Boolean, listener: OnCommentReplyListener?) {
        val comment = item ?: return
        if (!UserManager.isLogin()) {
            LoginHelper.startLogin(requireActivity(), childFragmentManager, "login", getString(R.string.login_to_like), fromType, "likeClick", null, createFromStack())
            return
        }
        // The like is toggled: it sends +1 or -1, and the local flag and count change only after
        // the server accepts it.
        val like = !comment.liked
        val params = HashMap<String, Any>()
        params["cid"] = comment.id
        params["change"] = if (like) 1 else -1
        WelvilorApi.likeComment(params, object : BaseResultHandler<Void>() {
            override fun onSuccess(result: Void?) {
                comment.liked = like
                // likedCount is clamped at zero, so an unlike at 0 stays at 0.
                comment.likedCount = Math.max(0L, comment.likedCount + if (like) 1 else -1)
                // A reply row is redrawn by its holder; a top-level row is redrawn by its adapter
                // position.
                if (isReply) {
                    listener?.onLikeReplyDone(comment)
                } else {
                    adapter.notifyItemChanged(position)
                }
            }
        })
    }

    /** A long press offers to delete a comment of mine, or any comment on my video. */
    override fun onCommentAction(item: CommentItem?, position: Int, view: View?, isReply: Boolean, listener: OnCommentReplyListener?) {
        val comment = item ?: return
        // Nothing happens without a signed-in user. After that, only the comment's author or the
        // video's owner gets the menu.
        val me = UserManager.getUserInfo()?.id ?: return
        if (!TextUtils.equals(me, comment.publisher?.id) && !TextUtils.equals(me, feedItem.publisher?.id)) {
            return
        }
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.comment_delete))) { _, _ -> deleteComment(comment, position, isReply, listener) }
            .show()
    }

    private fun deleteComment(comment: CommentItem, position: Int, isReply: Boolean, listener: OnCommentReplyListener?) {
        val params = HashMap<String, Any>()
        params["cid"] = comment.id
        WelvilorApi.deleteComment(params, object : BaseResultHandler<Void>() {
            override fun onSuccess(result: Void?) {
                if (view == null) return
                if (isReply) {
                    listener?.onDeleteReplyDone()
                    changeCount(-1)
                } else if (position in comments.indices) {
                    comments.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    // The rows after the removed one are rebound, so their clicks carry shifted
                    // positions.
                    adapter.notifyItemRangeChanged(position, comments.size - position)
                    // Deleting a top-level comment drops its replies from the count too: a comment
                    // with 3 replies gives -4.
                    changeCount(-1 - comment.replyCount)
                }
            }

            override fun onError(businessErrorCode: Int, errorMessage: String?) {
                if (view != null) ToastUtils.showToast(R.string.delete_fail)
            }
        })
    }

    /** After a reply list is collapsed, its comment is brought back into view. */
    override fun onCommentRemoved(position: Int) {
        // Uses the position the holder reports.
        recycler_view.scrollToPosition(position)
    }

    /**
     * Spans with no bean or an empty id are ignored, as are types other than "hashTag" and
     * "mention". A mention opens the publisher page with only the id.
     */
    private val spanClickListener = ViewHolderBinder<UploadSpecificBean> { _: View?, _: ClickableColorSpan?, bean: UploadSpecificBean? ->
        if (bean != null && !TextUtils.isEmpty(bean.id)) {
            when (bean.type) {
                "hashTag" -> HashtagActivity.start(requireActivity(), bean.id, createFromStack())
                "mention" -> PublisherActivity.start(requireActivity(), bean.id, null, null, createFromStack())
            }
        }
    }

    companion object {
        /**
         * Stores the video, the source type and the from-stack in the arguments that onCreate
         * reads back.
         */
        fun create(feedItem: FeedItem, fromType: Int, fromStack: FromStack?): CommentListDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("feed_item", feedItem)
            bundle.putInt("from_type", fromType)
            FromStack.putToBundle(bundle, fromStack)
            val fragment = CommentListDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
