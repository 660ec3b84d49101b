package com.mx.welvilor.event;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;
import com.mx.welvilor.module.FeedItem;

/**
 * Carries a video whose view privacy changed; onEvent passes this instance to EventBusRegistry.
 */
public class VideoPrivacyEvent implements EventReceiver {
    private final FeedItem feedItem;

    public VideoPrivacyEvent(FeedItem feedItem) {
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
