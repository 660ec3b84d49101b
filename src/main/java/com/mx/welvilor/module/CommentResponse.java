/*
 * Result of posting a comment: a status string, tested by the is- helpers, plus the new comment
 * id, a toast message and a feed item.
 */
package com.mx.welvilor.module;

import android.text.TextUtils;

public class CommentResponse {
    public String cid;
    public String status;
    public String toastMsg;
    public FeedItem video;

    /**
     * Both active and passive blocks count as blocked; a null status matches none of the helpers.
     */
    public boolean isBlock() {
        return TextUtils.equals(status, "block_active") || TextUtils.equals(status, "block_passive");
    }

    public boolean isDone() {
        return TextUtils.equals(status, "done");
    }

    public boolean isExceedTimes() {
        return TextUtils.equals(status, "reject_exceed_times_limit");
    }
}
