/*
 * Pairs an OkHttp Call with the callback it should deliver to, so HttpClient can enqueue it and
 * callers can query its state.
 */
package com.torvitec.monetize.network;

import okhttp3.Call;
import okhttp3.Callback;

public class PendingCall {

    private Call call;
    private Callback responseCallback;

    public PendingCall(Call call, Callback responseCallback) {
        this.call = call;
        this.responseCallback = responseCallback;
    }

    public void enqueue() {
        // Returns without calling OkHttp if the call is already canceled or executed, which keeps
        // a repeat enqueue from throwing.
        if (isCanceled()) {
            return;
        }
        if (isExecuted()) {
            return;
        }
        call.enqueue(responseCallback);
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
