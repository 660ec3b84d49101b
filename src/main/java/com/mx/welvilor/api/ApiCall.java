package com.mx.welvilor.api;

/**
 * Cancellable paged call that can report whether more pages remain.
 */
public interface ApiCall<T> {
    void cancel();

    boolean hasMore();

    void onResult(boolean loadMore, BaseResultHandler<T> handler);
}
