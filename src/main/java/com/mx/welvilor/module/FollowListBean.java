/*
 * Gson maps the JSON "list" array to followList, along with next.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowListBean {


    @SerializedName(value = "list")
    public List<PublisherBean> followList;
    public String next;

}
