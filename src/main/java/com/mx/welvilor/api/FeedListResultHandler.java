/*
 * Filters and tags a feed list before delivery. processResult calls processFeedList, which removes
 * null items and items whose isSupportFormat is false, and stamps each remaining item with one
 * shared request id. When the handler was built with DetailParams, it also copies the notification
 * comment id and reply flag onto each item.
 */
package com.mx.welvilor.api;

import com.mx.welvilor.detail.DetailParams;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.FeedList;
import com.mx.welvilor.utils.Md5Utils;

import java.util.Iterator;

public abstract class FeedListResultHandler extends BaseResultHandler<FeedList> {

    /**
     * Stays null with the no-argument constructor, which leaves the notification fields of items
     * unset.
     */
    private DetailParams detailParams = null;

    public FeedListResultHandler() {
    }

    public FeedListResultHandler(DetailParams params) {
        detailParams = params;
    }

    public FeedList processFeedList(FeedList feedList) {
        if (feedList == null || feedList.feeds == null) {
            return feedList;
        }

        // One id per list: the MD5 of "<millis>_<list hash>". Every surviving item gets the same
        // value.
        String feedsRequestId = Md5Utils.md5(String.format("%s_%s", System.currentTimeMillis(), feedList.hashCode()));
        Iterator<FeedItem> iterator = feedList.feeds.iterator();
        while (iterator.hasNext()) {
            FeedItem feedItem = iterator.next();
            // Unsupported formats are dropped here, so callers only ever receive items that passed
            // isSupportFormat.
            if (feedItem == null || !feedItem.isSupportFormat()) {
                iterator.remove();
                continue;
            }
            feedItem.requestId = feedsRequestId;

            if (detailParams != null) {
                feedItem.notificationCid = detailParams.getNotificationCId();
                feedItem.notificationReply = detailParams.isNotificationReply();
            }
        }

        return feedList;
    }

    @Override
    public FeedList processResult(FeedList data) {
        FeedList feedList = data;
        processFeedList(feedList);
        return feedList;
    }
}
