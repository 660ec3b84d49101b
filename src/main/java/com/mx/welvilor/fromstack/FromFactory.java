/*
 * Named constructors for the From values used as navigation sources. Methods with no argument set
 * only source and leave id and type null. Methods that take an id also set type, which equals
 * source in every case except trendingPlayback. From equality compares exact strings, so each name
 * here is a distinct key.
 */
package com.mx.welvilor.fromstack;

public class FromFactory {
    public static From commentDetail(String id) {
        return From.create(id, "commentDetail", "commentDetail");
    }

    public static From deeplink() {
        return From.create("deeplink");
    }

    public static From publisher(String id) {
        return From.create(id, "publisher", "publisher");
    }

    /**
     * Shares the source "Trending" with trending(), but the id and the type "playback" make it a
     * different From: for id "abc" the key is "abc:Trending:playback" against
     * "null:Trending:null".
     */
    public static From trendingPlayback(String id) {
        return From.create(id, "Trending", "playback");
    }

    public static From drawer() {
        return From.create("drawer");
    }

    public static From myFollowPage() {
        return From.create("myFollowPage");
    }

    public static From following() {
        return From.create("Following");
    }

    public static From friendContact() {
        return From.create("friendContact");
    }

    public static From friendSearch() {
        return From.create("friendSearch");
    }

    public static From hashTag() {
        return From.create("hashTag");
    }

    public static From login() {
        return From.create("login");
    }

    public static From me() {
        return From.create("me");
    }

    /**
     * Source strings differ in case between methods, such as "bgmaudio" here and "Trending" below;
     * equality is case sensitive, so changing the case of one changes which Froms compare equal.
     */
    public static From bgmAudio() {
        return From.create("bgmaudio");
    }

    public static From myFollowers() {
        return From.create("myfollowers");
    }

    public static From myFollowing() {
        return From.create("myfollowing");
    }

    public static From myLike() {
        return From.create("mylike");
    }

    public static From myPrivate() {
        return From.create("myprivate");
    }

    public static From myVideo() {
        return From.create("myvideo");
    }

    public static From nearby() {
        return From.create("Nearby");
    }

    public static From notification() {
        return From.create("notification");
    }

    public static From publisherLike() {
        return From.create("publisherLike");
    }

    public static From publisherVideo() {
        return From.create("publisherVideo");
    }

    public static From push() {
        return From.create("push");
    }

    public static From search() {
        return From.create("search");
    }

    public static From splash() {
        return From.create("splash");
    }

    public static From trending() {
        return From.create("Trending");
    }

    public static From changeLocation() {
        return From.create("changeLocation");
    }

    public static From h5Page(String id) {
        return From.create(id, "h5Page", "h5Page");
    }

    public static From detailPage() {
        return From.create("detailPage");
    }

    public static From discover() {
        return From.create("Discover");
    }
}
