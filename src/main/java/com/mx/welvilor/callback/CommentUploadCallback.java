/*
 * Listener contract with three callbacks. Each passes a list of UploadSpecificBean; two also carry
 * a CommentResponse and a section id, and one carries a string.
 */
package com.mx.welvilor.callback;

import com.mx.welvilor.module.CommentResponse;
import com.mx.welvilor.module.UploadSpecificBean;

import java.util.ArrayList;

public interface CommentUploadCallback {
    void onCommentPosted(CommentResponse response, ArrayList<UploadSpecificBean> uploadSpecificBeans, String sectionId);
    void onUploadFinished(String s, ArrayList<UploadSpecificBean> uploadSpecificBeans);

    void onCommentEdited(CommentResponse response, ArrayList<UploadSpecificBean> uploadSpecificBeans, String sectionId);
}
