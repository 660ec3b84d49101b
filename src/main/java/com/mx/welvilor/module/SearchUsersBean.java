/*
 * Holds a user search page, with users from the JSON key items and tracking entries from the key
 * search_list, on top of BaseSearchBean.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchUsersBean extends BaseSearchBean {
    @SerializedName("items")
    public ArrayList<PublisherBean> publisherList;
    @SerializedName("search_list")
    public ArrayList<SearchTrackItem> trackList;

}
