package com.mx.welvilor.api;

import android.content.Context;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.SharedPrefUtils;

import backend.BackendServer;

/**
 * One stand-in backend for the whole test run: DeviceParams and ApiUrls read the
 * selected_server setting once per process, so every test must see the same address.
 */
public final class TestBackend {
    private static BackendServer server;

    /** Starts the backend on first use and points the selected_server setting at it. */
    public static synchronized String url() throws Exception {
        return pointAt(BaseApp.getAppContext());
    }

    /** The reports the backend has received (it must have been started). */
    public static synchronized java.util.List<java.util.Map<String, Object>> reports() {
        return server.reports();
    }

    /** Starts the backend on first use and points the given context's setting at it. */
    public static synchronized String pointAt(Context context) {
        try {
            if (server == null) {
                server = BackendServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPrefUtils.putString2(context, "selected_server", server.baseUrl());
        return server.baseUrl();
    }
}
