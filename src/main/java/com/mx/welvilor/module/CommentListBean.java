package com.mx.welvilor.module;

import java.util.List;

/**
 * One page of the comments of a video, or of the replies to a comment.
 */
public class CommentListBean {
    public List<CommentItem> comments;
    public String next;
}
