package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the comments of a video, or of the replies to a comment. The comments come in the
 * JSON key "list".
 */
public class CommentListBean {
    @SerializedName("list")
    public List<CommentItem> comments;
    public String next;
}
