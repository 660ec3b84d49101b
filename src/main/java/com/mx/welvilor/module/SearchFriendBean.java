/*
 * Holds one page of user search results, with a query id and a next value, taking the users from
 * the JSON key items.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchFriendBean {
    public String queryId;
    public String next;
    @SerializedName("items")
    public List<PublisherBean> itemList;
}
