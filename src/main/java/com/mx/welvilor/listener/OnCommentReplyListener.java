package com.mx.welvilor.listener;

import com.mx.welvilor.module.CommentItem;
import com.mx.welvilor.module.CommentListBean;

/**
 * A comment row hears here how the work on its replies ended: replies loaded (null on failure),
 * a reply added, a reply liked, a reply deleted.
 */
public interface OnCommentReplyListener {
    void onLoadReplyDone(CommentListBean bean);

    void onAddReplyCommentDone(CommentItem item, boolean isTop);

    void onLikeReplyDone(CommentItem item);

    void onDeleteReplyDone();
}
