/*
 * Publisher callbacks: follow and unfollow with a position, plus a default click handler that
 * forwards to PublisherListenerUtils.dispatch.
 */
package com.mx.welvilor.listener;

import com.mx.welvilor.module.PublisherBean;

public interface PublisherListener {

    default void onPublisherClick(PublisherBean publisher) {
        PublisherListenerUtils.dispatch(this, publisher);
    }

    void onPublisherFollow(PublisherBean publisher, int position);

    void onPublisherUnfollow(PublisherBean publisher, int position);
}
