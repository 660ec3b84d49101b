/*
 * Holds an item's id, type, request id, publisher id and list position, all set once by the
 * constructor; this class has no accessors.
 */
package com.mx.welvilor.module;

public class FeedTrackItem {

    private String itemID;
    private String itemType;
    private String requestID;
    private String publisherID;
    private int index;

    public FeedTrackItem(String itemID, String itemType, String requestID, String publisherID, int index) {
        this.itemID = itemID;
        this.itemType = itemType;
        this.requestID = requestID;
        this.publisherID = publisherID;
        this.index = index;
    }
}
