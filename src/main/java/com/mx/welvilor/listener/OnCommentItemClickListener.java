package com.mx.welvilor.listener;

import android.view.View;

import com.mx.welvilor.module.CommentItem;

/**
 * Clicks and actions on a comment list's rows; isReply tells a reply from a top comment, and work
 * that finishes later reports back to the row's OnCommentReplyListener.
 */
public interface OnCommentItemClickListener {
    void onCommentClick(CommentItem item, int position);

    void onCommentReply(CommentItem item, int position, boolean isReply, OnCommentReplyListener listener);

    void onLoadMoreReplies(CommentItem item, int position, String next, OnCommentReplyListener listener);

    void onCommentLikeChanged(CommentItem item, int position, boolean isReply, OnCommentReplyListener listener);

    void onCommentAction(CommentItem item, int position, View view, boolean isReply, OnCommentReplyListener listener);

    void onCommentRemoved(int position);
}
