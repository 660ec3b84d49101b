/*
 * Holds what the detail screen needs after one load: a feed list and a flag saying whether it has
 * feeds, or an error message, plus whether the load was a load-more. Values are set only through
 * the Builder, and the result exposes getters alone.
 */
package com.mx.welvilor.detail;

import com.mx.welvilor.module.FeedList;

/**
 * Immutable outcome of one detail load; loadMore carries the flag the load was started with.
 */
public class DetailResult {

    private FeedList feedList;
    private String errorMessage;
    private boolean loadMore;
    /**
     * The value is not derived from feedList here but taken from the Builder; DetailViewModel sets
     * it true only when both the list and its feeds are non-null.
     */
    private boolean hasFeeds;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FeedList getFeedList() {
        return feedList;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public boolean hasFeedsResult() {
        return hasFeeds;
    }

    /**
     * Copies all four Builder fields. A builder can be reused, and earlier results keep their own
     * copies of the values.
     */
    private DetailResult(Builder builder) {
        feedList = builder.feedList;
        errorMessage = builder.errorMessage;
        loadMore = builder.loadMore;
        hasFeeds = builder.hasFeeds;
    }


    /**
     * Unset fields stay null or false, so a bare build gives an empty refresh result.
     */
    public static final class Builder {
        private FeedList feedList;
        private String errorMessage;
        private boolean loadMore;
        private boolean hasFeeds;

        private Builder() {
        }

        public Builder setFeedList(FeedList val) {
            feedList = val;
            return this;
        }

        public Builder setHasFeeds(boolean val) {
            hasFeeds = val;
            return this;
        }

        public Builder setErrorMessage(String val) {
            errorMessage = val;
            return this;
        }

        public Builder setLoadMore(boolean val) {
            loadMore = val;
            return this;
        }

        public DetailResult build() {
            return new DetailResult(this);
        }
    }
}
