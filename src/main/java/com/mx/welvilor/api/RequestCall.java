/*
 * Holds an OkHttp call together with its callback, so the call can be started later and cancelled
 * by whoever keeps the handle.
 */
package com.mx.welvilor.api;

import okhttp3.Call;
import okhttp3.Callback;

public class RequestCall {
    private Call call;
    private Callback callback;

    public RequestCall(Call call, Callback callback) {
        this.call = call;
        this.callback = callback;
    }

    public void cancel() {
        call.cancel();
    }

    public void enqueue() {
        // Returns quietly for a call already executed or cancelled, since OkHttp rejects a second
        // enqueue.
        if (isExecuted() || isCanceled()) {
            return;
        }
        call.enqueue(callback);
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

}
