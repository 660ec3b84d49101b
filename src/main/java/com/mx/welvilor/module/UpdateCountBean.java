/*
 * Wraps one video feed item in a private field that getVideo exposes read-only, with no setter.
 */
package com.mx.welvilor.module;

public class UpdateCountBean {

    private FeedItem video;

    public FeedItem getVideo() {
        return video;
    }
}
