package com.mx.welvilor.api;

import android.content.Context;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** The paths the event batches came to, oldest first. */
    public static synchronized List<String> eventPaths() {
        return new ArrayList<>(server.eventPaths());
    }

    /** The reports (v1/report) the backend has received: id, type, content, by. */
    public static synchronized List<Map<String, Object>> reports() {
        pointAt(BaseApp.getAppContext());
        return server.reports();
    }

    /** Adds a video of the user with this phone number; returns its id. */
    public static synchronized String addVideo(String phone, String desc) {
        pointAt(BaseApp.getAppContext());
        return server.addVideo(phone, desc);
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
        SharedPrefUtils.putString(context, "selected_server", server.baseUrl());
        return server.baseUrl();
    }
}
