/*
 * Outcome callbacks for a comment request: completion, an added comment, an updated like state, or
 * a loaded page.
 */
package com.mx.welvilor.listener;

import com.mx.welvilor.module.CommentItem;
import com.mx.welvilor.module.CommentListBean;

public interface CommentResultListener {

    void onComplete();

    void onCommentAdded(CommentItem item);

    void onCommentUpdated(CommentItem item, boolean like);

    void onCommentsLoaded(CommentListBean result);
}
