/*
 * Groups banners, a list of feed cards, and a next string.
 */
package com.mx.welvilor.module;

import java.util.List;

public class DiscoverBean {

    public BannerList banners;
    public List<FeedCard> cards;
    public String next;

    public DiscoverBean() {

    }
}
