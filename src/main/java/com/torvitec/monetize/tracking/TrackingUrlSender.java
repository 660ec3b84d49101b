/*
 * Fires ad tracking URLs in the background: each non-empty URL has its macros filled with the
 * payload and a request id, then goes out as an HTTP GET on the AdManager executor and is retried
 * on error. buildTrackingUrl() fills the same macros for a URL the caller opens itself. The shared
 * instance is built when the class loads and takes its executor from AdManager at that point.
 */
package com.torvitec.monetize.tracking;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvitec.monetize.mxads.util.AdManager;
import com.torvitec.monetize.mxads.util.AdUtils;
import com.torvitec.monetize.network.HttpClient;
import com.torvitec.monetize.network.ResponseHelper;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A central sender class that takes care of "url" sending
 */
public class TrackingUrlSender {

    private static TrackingUrlSender instance = new TrackingUrlSender();
    private Executor executor;
    private Handler handler;

    /**
     * A random non-negative number below 10^16 in decimal digits.
     */
    private String randomRequestId() {
        return String.valueOf(((long) (Math.random() * 10_000_000_000_000_000L)));
    }

    public TrackingUrlSender() {
        this.executor = AdManager.getInstance().getExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    public static TrackingUrlSender getInstance() {
        return instance;
    }

    /**
     * One request id is shared by every URL sent in a single call.
     */
    public void sendTrackingUrls(List<String> urlList, String payload) {
        String requestId = randomRequestId();
        if (urlList == null || urlList.isEmpty()) {
            return;
        }

        for (String url : urlList) {
            if (!TextUtils.isEmpty(url)) {
                executor.execute(() -> sendWithRetry(
                        AdUtils.replaceMacros(url, payload, requestId), 0));
            }
        }
    }

    private void sendWithRetry(final String url, final int retryCount) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Successful responses are ignored.
        HttpClient.get(url, null, new HttpClient.ResponseCallback<Object>() {
            @Override
            public Object transform(Object response) {
                return ResponseHelper.identity(this, response);
            }

            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // retry at most twice, waiting a little longer each time
                if (retryCount < 2) {
                    // Delays grow from 300 ms to 600 ms, for at most three attempts in all;
                    // retries are posted on the main-thread handler rather than the executor.
                    int retry = retryCount + 1;
                    handler.postDelayed(() -> sendWithRetry(url, retry), retry * 300);
                }
            }
        });
    }

    public String buildTrackingUrl(String url, String payload) {
        return AdUtils.replaceMacros(url, payload, randomRequestId());
    }

}
