/*
 * Holds a video search page, with feeds mapped by field name and tracking entries from the JSON
 * key search_list.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchVideosBean extends BaseSearchBean {
    public ArrayList<FeedItem> feeds;

    @SerializedName("search_list")
    public ArrayList<SearchTrackItem> trackList;
}
