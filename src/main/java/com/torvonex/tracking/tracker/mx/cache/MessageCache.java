package com.torvonex.tracking.tracker.mx.cache;

import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;

import java.util.List;

/**
 * Contract for storing TrackingMessages: read them all back, add one, remove one.
 */
public interface MessageCache {
    List<TrackingMessage> loadAll();

    void save(final TrackingMessage message);

    void delete(TrackingMessage message);
}
