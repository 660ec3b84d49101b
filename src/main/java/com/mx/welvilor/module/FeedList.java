/*
 * Holds one page of feed items with a next value, header and follow-suggestion fields, and
 * pinTopNum defaulting to 3.
 */
package com.mx.welvilor.module;

import java.util.ArrayList;

public class FeedList extends BaseBean {

    public ArrayList<FeedItem> feeds;

    public String next;

    public String city;

    public String image;
    public String description;
    public String followSubTitle;
    public String followTitle;
    public int followSuggest;

    public int pinTopNum = 3;
    public long total;


}
