/*
 * Click callbacks for a comment row, split by target: the row, a given action view, the like
 * control and the reply control.
 */
package com.mx.welvilor.listener;

import android.view.View;

import com.mx.welvilor.module.CommentItem;

public interface CommentClickListener {
    void onCommentClick(CommentItem commentItem, int postion);

    void onCommentViewClick(CommentItem commentItem, int postion, View actionView);

    void onCommentLikeClick(CommentItem commentItem, int postion);

    void onCommentReplyClick(CommentItem commentItem, int postion);
}
