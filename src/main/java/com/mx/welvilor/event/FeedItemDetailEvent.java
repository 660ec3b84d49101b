/*
 * Event that carries a feed item together with its list position, a source string and a count. It
 * is assembled through a Builder and posted only when onEvent hands it to EventBusRegistry.
 */
package com.mx.welvilor.event;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;
import com.mx.welvilor.module.FeedItem;

public class FeedItemDetailEvent implements EventReceiver {
    public FeedItem feedItem;
    public int position;
    public String source;
    public int count;

    /**
     * Copies the builder's fields once, so later changes to the builder do not reach this event. A
     * field never set on the builder keeps its Java default: null for feedItem and source, 0 for
     * position and count.
     */
    public FeedItemDetailEvent(Builder builder) {
        this.feedItem = builder.feedItem;
        this.source = builder.source;
        this.position = builder.position;
        this.count = builder.count;
    }

    public static class Builder {
        private FeedItem feedItem;
        private int position;
        private String source;
        private int count;


        public Builder setFeedItem(FeedItem feedItem) {
            this.feedItem = feedItem;
            return this;
        }

        public Builder setCount(int count){
            this.count = count;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public FeedItemDetailEvent build() {
            return new FeedItemDetailEvent(this);
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Posting happens here, not in build(), so a built event has no effect until this is called.
     */
    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
