/*
 * A default HttpClient.ResultCallback whose success and error hooks do nothing and whose
 * processResult delegates to NoOpTransformer.passThrough. Subclasses override only what they need.
 */
package com.mx.welvilor.api;

public class BaseResultHandler<T> implements HttpClient.ResultCallback<T> {

    @Override
    public void onError(int businessErrorCode, String errorMessage) {
        // empty for inherit.
    }

    @Override
    public void onSuccess(T result) {
        // empty for inherit.
    }

    @Override
    public T processResult(T data) {
        return (T) NoOpTransformer.passThrough(this, data);
    }

}
