/*
 * Callbacks a comment list raises to its host for clicks, actions, sending, like and dislike
 * changes, and removal. Most methods take a CommentResultListener, so the host can report the
 * outcome back to the caller.
 */
package com.mx.welvilor.listener;

import android.view.View;

import com.mx.welvilor.module.CommentItem;

public interface CommentActionListener {
    void onCommentClick(CommentItem commentItem, int postion);

    void onCommentAction(CommentItem commentItem, int postion, View actionView, boolean like, CommentResultListener resultListener);

    void onCommentSend(CommentItem replyDataItem, int postion, String content, CommentResultListener resultListener);

    void onCommentLikeChanged(CommentItem commentItem, int postion, boolean like, CommentResultListener resultListener);

    void onCommentDislikeChanged(CommentItem commentItem, int postion, boolean dislike, CommentResultListener resultListener);

    void onCommentRemoved(int postion);
}
