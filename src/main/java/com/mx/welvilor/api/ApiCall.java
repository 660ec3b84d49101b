package com.mx.welvilor.api;

/**
 * Cancellable call that can report whether it has finished.
 */
public interface ApiCall<T> {
    void cancel();

    boolean isFinished();

    void onResult(boolean flag, BaseResultHandler<T> handler);
}
