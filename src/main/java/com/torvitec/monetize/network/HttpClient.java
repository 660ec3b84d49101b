/*
 * Sends asynchronous GET requests through one lazily built, shared OkHttpClient and delivers each
 * outcome to a ResponseCallback on the main thread. A get overload builds the URL and headers,
 * then execute wraps the call in a PendingCall and enqueues it. OkHttp's callback reads the body
 * and converts it by the requested class (none, String, JSONObject or a Gson model), then hands
 * the result to postSuccess or notifyFailure, which both go through runOnMainThread. Static state
 * shared by all calls is the client, the main-thread handler and the first server timestamp paired
 * with the local elapsed time.
 */
package com.torvitec.monetize.network;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.log.AppLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import com.torvitec.monetize.mxads.util.AdManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public final class HttpClient {

    private static final String TAG = "f";

    /**
     * Built once by getClient and then reused by every request that does not pass its own client.
     */
    private static OkHttpClient client;

    static {
        MediaType.parse("application/json; charset=utf-8");
        MediaType.parse("image/jpeg");
        MediaType.parse("video/mp4");
    }

    /**
     * Guards the one-time build of client.
     */
    private static final Object lock = new Object();

    /**
     * First value seen in the x-server-ts response header; zero means nothing is recorded yet, so
     * a header value of zero is never kept.
     */
    private static AtomicLong serverTimeBase = new AtomicLong(0);
    /**
     * SystemClock.elapsedRealtime() taken at the moment serverTimeBase was set; both are written
     * together under the class lock.
     */
    private static AtomicLong elapsedRealtimeBase = new AtomicLong(0);

    /**
     * Bound to the main looper so that callbacks raised on network threads can be posted there.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    /**
     * Double-checked locking: only the first caller builds the client, and later callers return
     * the same instance without taking the lock.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (lock) {
                if (client == null) {
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
                    // Test mode is read only once, here, so changing it after the client exists
                    // does not change how much the interceptor logs.
                    interceptor.setLevel(AdManager.getInstance().isTestMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
                    // The dispatcher runs calls on the shared NetworkExecutors pool, so request
                    // threads are named network-1, network-2 and so on.
                    ExecutorService executor = NetworkExecutors.getExecutor();
                    Dispatcher dispatcher = new Dispatcher(executor);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                    // Application interceptors run in the order they are added, so
                    // ServerTimeInterceptor sees the response after UserAgentInterceptor has
                    // rewritten the request.
                    builder.addInterceptor(new ServerTimeInterceptor());
                    builder.addInterceptor(new UserAgentInterceptor());
                    // Added as a network interceptor, so it logs the request as sent on the wire,
                    // including the User-Agent header set above.
                    builder.addNetworkInterceptor(interceptor);
                    builder.dispatcher(dispatcher);
                    builder.retryOnConnectionFailure(true);
                    builder.followRedirects(true);
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * On the main thread r runs inline before this method returns; from any other thread it is
     * posted and runs later.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Passes null headers, so the AdManager request params are not added.
     */
    public static <T> PendingCall get(final String url, final Class<T> c, ResponseCallback<T> callback) {
        return get(getClient(), url, null, null, c, callback);
    }

    public static <T> PendingCall get(final String url, final Map<String, String> queryParams, final Map<String, String> headerParams, final Class<T> c, ResponseCallback<T> callback) {
        return get(getClient(), url, queryParams, headerParams, c, callback);
    }

    /**
     * Returns null and never invokes the callback when the URL cannot be parsed.
     */
    public static <T> PendingCall get(OkHttpClient client, final String url, final Map<String, String> queryParams, final Map<String, String> headerParams, final Class<T> c, ResponseCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            AppLogger.logWarning(TAG, String.format("[GET] url[%s] is illegal", url));
            return null;
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            HttpUrl.Builder b = httpUrl.newBuilder();
            Set<Map.Entry<String, String>> entries = queryParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Query entries with an empty or null key or value are dropped, not sent empty.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    b.addQueryParameter(key, value);
                }
            }
            httpUrl = b.build();
        }
        Map<String, String> map = new HashMap<>();
        if (headerParams != null && !headerParams.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = headerParams.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
            // AdManager params are merged only when the caller passed non-empty headers, and they
            // override caller headers with the same name because they are put last. Example:
            // headers {"A":"1"} gives A plus every AdManager entry, while null headers give an
            // empty map.
            map.putAll(AdManager.getInstance().buildRequestParams());
        }
        Request.Builder builder = new Request.Builder();
        builder.url(httpUrl.toString());
        Headers headers = Headers.of(map);
        builder.headers(headers);
        return execute(client, builder.build(), c, callback);
    }

    /**
     * Enqueues the request and returns at once. The returned PendingCall has already been
     * enqueued.
     */
    private static <T> PendingCall execute(final OkHttpClient client, final Request request,
                                           final Class<T> clz, final ResponseCallback<T> callback) {
        Call call = client.newCall(request);

        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e2) {
                // Every transport failure is reported as -1 with a fixed message, and the
                // IOException detail is dropped.
                notifyFailure(callback, -1, "Request Failed");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response is closed and reported with its HTTP status code and
                    // message.
                    if (!response.isSuccessful()) {
                        response.close();
                        notifyFailure(callback, response.code(), response.message());
                        return;
                    }
                    if (!response.isSuccessful()) {
                        notifyFailure(callback, response.code(), response.message());
                        return;
                    }

                    String bodyString;
                    try {
                        ResponseBody responseBody = response.body();
                        // string() reads the whole body into memory.
                        bodyString = responseBody != null ? responseBody.string() : null;
                        // In test mode the body is pretty-printed for the log; a body that is not
                        // valid JSON only skips the log line.
                        if (AdManager.getInstance().isTestMode() && !TextUtils.isEmpty(bodyString)) {
                            try {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setPrettyPrinting();
                                String responseBeautify = gsonBuilder.create().toJson(JsonParser.parseString(bodyString));
                                Request req = response.request();
                                AppLogger.logInfo("HTTP", req.method() + " " + req.url() + " " + response.code() + "\n" + responseBeautify);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                        // A body that cannot be read is reported with the HTTP code of an
                        // otherwise successful response.
                        notifyFailure(callback, response.code(), "Read response body failed");
                        return;
                    }

                    // With no target class, success is reported with null and the body is
                    // discarded.
                    if (clz == null) {
                        postSuccess(callback, null);
                    } else if (clz == String.class) {
                        @SuppressWarnings("unchecked")
                        T body = (T) bodyString;
                        postSuccess(callback, body);
                    } else if (clz == JSONObject.class) {
                        try {
                            @SuppressWarnings("unchecked")
                            T body = (T) (!TextUtils.isEmpty(bodyString) ? new JSONObject(bodyString) : null);
                            postSuccess(callback, body);
                        } catch (Exception e) {
                            notifyFailure(callback, -2, "Parse response body to JSONObject failed");
                        }
                    } else {
                        // Gson returns null for a null or empty body; malformed JSON throws and
                        // ends up in the outer catch, reported with the HTTP code.
                        T body = new Gson().fromJson(bodyString, clz);
                        // transform runs on the OkHttp worker thread before onSuccess is posted to
                        // the main thread.
                        applyTransform(callback, body);
                        postSuccess(callback, body);
                    }
                } catch (Throwable e) {
                    notifyFailure(callback, response.code(), "Read response failed");
                }
            }
        };
        PendingCall pendingCall = new PendingCall(call, responseCallback);
        pendingCall.enqueue();
        return pendingCall;
    }

    /**
     * A null callback makes the request fire-and-forget.
     */
    private static <T> void notifyFailure(ResponseCallback<T> callback, int code, String msg) {
        if (callback == null) {
            return;
        }
        runOnMainThread(() -> callback.onError(code, msg));
    }

    private static <T> void postSuccess(ResponseCallback<T> callback, T t) {
        if (callback == null) {
            return;
        }
        runOnMainThread(() -> callback.onSuccess(t));
    }

    // The callback sees the parsed value first; its return value is not used.
    private static <T> T applyTransform(ResponseCallback<T> callback, T t) {
        if (callback == null) {
            return t;
        }
        callback.transform(t);
        return t;
    }

    /**
     * Reads x-server-ts from each response; a missing, empty or non-numeric value is ignored and
     * never fails the request.
     */
    private static class ServerTimeInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            try {
                String serverDate = response.header("x-server-ts");
                if (!TextUtils.isEmpty(serverDate)) {
                    recordServerTime(Long.parseLong(serverDate));
                }
            } catch (Exception ignored) {
            }
            return response;
        }
    }

    // Keeps the first server timestamp seen, paired with the local elapsed time at that moment.
    private static void recordServerTime(long serverTime) {
        // Checked again inside the lock so that two responses arriving together still set the pair
        // only once.
        if (serverTimeBase.get() == 0) {
            synchronized (HttpClient.class) {
                if (serverTimeBase.get() == 0) {
                    serverTimeBase.set(serverTime);
                    elapsedRealtimeBase.set(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    /**
     * Overwrites any User-Agent header with AdManager's value when that value is non-empty;
     * otherwise the request passes through unchanged.
     */
    public static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String userAgent = AdManager.getInstance().getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                Request.Builder b = request.newBuilder();
                b.header("User-Agent", userAgent);
                request = b.build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * transform is called only for Gson-mapped types and runs off the main thread, while onSuccess
     * and onError are delivered on the main thread.
     */
    public interface ResponseCallback<T> {

        T transform(T t);

        void onSuccess(T t);

        void onError(int status, String message);
    }
}
