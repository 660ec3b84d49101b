/*
 * Event that wraps a single feed item, exposed through getFeedItem, and passes itself to
 * EventBusRegistry when onEvent is called.
 */
package com.mx.welvilor.event;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;
import com.mx.welvilor.module.FeedItem;

public class FeedItemEvent implements EventReceiver {
    private FeedItem feedItem;

    public FeedItemEvent(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
