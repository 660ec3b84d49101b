/*
 * Combines user results from the JSON key user and video results from the key video in one search
 * response built on BaseSearchBean.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

public class SearchGeneralBean extends BaseSearchBean {

    @SerializedName("user")
    public SearchUsersBean usersBean;

    @SerializedName("video")
    public SearchVideosBean videosBean;
}
