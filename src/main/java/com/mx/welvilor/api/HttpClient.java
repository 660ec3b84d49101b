/*
 * Builds signed OkHttp requests for the app's server, sends them on shared clients and hands
 * results back to callbacks on the main thread. doGet and doPost add filtered query parameters
 * and, for the configured server, a cur_time stamp and device params. They then pass everything to
 * RequestSigner and build the request only from the signed URL, headers and body. enqueue verifies
 * and decrypts the reply and converts the body to the requested class, while syncGet, syncPost and
 * executeSync do the same work blocking and return the Response. Both clients share a retry
 * interceptor that also seeds a server clock from the x-server-ts header, and an auth interceptor
 * that reports 401s to one static listener.
 */
package com.mx.welvilor.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.network.NetworkStateWatcher;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.RequestSigner;
import com.mx.welvilor.utils.ThreadPools;

import app.log.AppLogger;
import app.tracking.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public final class HttpClient {
    private final static String LOG_TAG = "s";

    /**
     * Content type of the signed body in both syncPost and doPost.
     */
    public final static MediaType JSON_MEDIA_TYPE = MediaType
            .get("application/json; charset=utf-8");
    public final static MediaType JPEG_MEDIA_TYPE = MediaType.get("image/jpeg");

    static {
        MediaType.get("video/mp4");
    }

    /**
     * Separate locks let each client be built on its own; getPlainClient still takes clientLock
     * briefly through getClient while it holds plainClientLock.
     */
    private final static Object clientLock = new Object();
    private final static Object plainClientLock = new Object();
    private static OkHttpClient client, plainClient;
    /**
     * One static slot: setting a listener replaces the previous one, and null turns off 401
     * reporting.
     */
    private static UnauthorizedListener unauthorizedListener;

    /**
     * Server clock in milliseconds taken from the first x-server-ts header; 0 means not synced
     * yet.
     */
    private static AtomicLong serverTimeBase = new AtomicLong(0L);
    /**
     * Device elapsedRealtime at the moment serverTimeBase was set, so the server clock can be
     * advanced without reading the wall clock.
     */
    private static AtomicLong elapsedTimeBase = new AtomicLong(0L);

    /**
     * Handler on the main looper, used to move callbacks off the network threads.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    /**
     * Adds the monotonic time passed since the sync to the captured server time, so later changes
     * to the device clock have no effect. Example: a base of 1,000,000 captured at elapsed 5,000,
     * with elapsed now 8,000, gives 1,003,000. Before any sync it returns the device wall clock.
     */
    public static long getServerTime() {
        long base = serverTimeBase.get();
        if (base == 0) {
            return System.currentTimeMillis();
        }
        return base + (SystemClock.elapsedRealtime() - elapsedTimeBase.get());
    }

    public static boolean isServerTimeSynced() {
        return serverTimeBase.get() > 0;
    }

    /**
     * Only the first server time is kept: the check, lock and recheck stop two threads from both
     * writing, and every later header is ignored. A header value of 0 leaves the clock unsynced.
     */
    private static void syncServerTime(long serverTime) {
        if (serverTimeBase.get() == 0) {
            synchronized (HttpClient.class) {
                if (serverTimeBase.get() == 0) {
                    serverTimeBase.set(serverTime);
                    elapsedTimeBase.set(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    /**
     * Tries a request up to twice while the network is reported available. If no response was
     * kept, it makes one last attempt outside the loop, so a request can reach the server three
     * times. A success or a 401 ends the loop at once, and the 401 is returned without a retry.
     */
    private static class RetryInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            int retry = 2;
            Response response = null;
            // With no network the loop is skipped and only the final attempt below runs.
            while (retry > 0 && NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext())) {
                try {
                    // An exception here is swallowed and counts as one used retry.
                    response = chain.proceed(request);
                    if (response.isSuccessful()) {
                        break;
                    }
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        break;
                    }
                } catch (Exception e) {
                }
                // an unsuccessful attempt is dropped, so the final request below runs again
                if (response != null) {
                    response.close();
                }
                response = null;
                retry--;
            }
            // Reached when the retries ran out or the network was down; unlike the loop, an
            // IOException here propagates to the caller.
            if (response == null) {
                response = chain.proceed(request);
            }
            try {
                // Any response that reaches this point, successful or not, can seed the server
                // clock; a malformed header is ignored.
                String serverTimeHeader = response.header("x-server-ts");
                if (!TextUtils.isEmpty(serverTimeHeader)) {
                    long serverTime = Long.parseLong(serverTimeHeader);
                    syncServerTime(serverTime);
                }
            } catch (Exception e) {
                // ignored
            }
            return response;
        }
    }

    /**
     * Added after RetryInterceptor, so it runs inside it and sees each attempt. It calls the
     * listener on the OkHttp thread for every attempt that returns 401 and passes the response
     * back unchanged.
     */
    private static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (unauthorizedListener != null) {
                    unauthorizedListener.onUnauthorized();
                }
            }
            return response;
        }
    }

    /**
     * Lazily builds the shared client with 15 s connect and 30 s read timeouts, and its dispatcher
     * runs calls on the app's network executor. The logging level is fixed here, so body logging
     * follows the net-log setting only as it stood when the client was first built.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (clientLock) {
                if (client == null) {
                    HttpLoggingInterceptor netLogger = new HttpLoggingInterceptor(new NetworkLogger());
                    netLogger.setLevel(DeviceParams.getInstance().isNetLogEnabled()
                            ? HttpLoggingInterceptor.Level.BODY
                            : HttpLoggingInterceptor.Level.NONE);

                    ExecutorService executorService = ThreadPools.getNetworkExecutor();
                    Dispatcher dispatcher = new Dispatcher(executorService);

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
                    builder.readTimeout(30000, TimeUnit.MILLISECONDS);
                    builder.addInterceptor(new RetryInterceptor());
                    builder.addInterceptor(new AuthInterceptor());
                    // As a network interceptor it logs what is actually sent: the signed URL,
                    // headers and body rather than the caller's original parameters.
                    builder.addNetworkInterceptor(netLogger);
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
     * Copies the main client's timeouts and interceptors through newBuilder and strips any
     * HttpLoggingInterceptor, so request and response bodies, such as uploaded files, are not
     * logged. A separate dispatcher on the hard executor keeps its calls out of the main client's
     * pool.
     */
    public static OkHttpClient getPlainClient() {
        if (plainClient == null) {
            synchronized (plainClientLock) {
                if (plainClient == null) {
                    ExecutorService executorService = ThreadPools.getHardExecutor();
                    Dispatcher dispatcher = new Dispatcher(executorService);

                    OkHttpClient.Builder builder = getClient().newBuilder();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the builder's live list.
                    Iterator<Interceptor> it = builder.networkInterceptors().iterator();
                    while (it.hasNext()) {
                        Interceptor interceptor = it.next();
                        if (interceptor instanceof HttpLoggingInterceptor) {
                            it.remove();
                        }
                    }
                    builder.dispatcher(dispatcher);

                    plainClient = builder.build();
                }
            }
        }
        return plainClient;
    }

    /**
     * onSuccess and onError are always posted through runOnMainThread, while processResult runs on
     * the network thread before delivery.
     */
    public interface ResultCallback<T> {
        T processResult(T value);

        void onSuccess(T data);

        void onError(int statusCode, String message);
    }

    /**
     * Runs the task at once when already on the main looper and posts it otherwise, so a call made
     * on the main thread runs synchronously inside the caller's stack.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainThreadHandler.post(r);
        }
    }

    /**
     * With no callback the parsed value is returned untouched.
     */
    private static <T> T transform(ResultCallback<T> callback, T resultData) {
        if (callback == null) {
            return resultData;
        }
        return callback.processResult(resultData);
    }

    /**
     * A null callback means nobody is told; the error is dropped.
     */
    private static <T> void notifyError(ResultCallback<T> callback, int statusCode, String message) {
        if (callback == null) {
            return;
        }
        runOnMainThread(() -> callback.onError(statusCode, message));
    }

    private static <T> void notifySuccess(ResultCallback<T> callback, T data) {
        if (callback == null) {
            return;
        }
        runOnMainThread(() -> callback.onSuccess(data));
    }

    public static void setUnauthorizedListener(UnauthorizedListener listener) {
        unauthorizedListener = listener;
    }

    /**
     * Blocking GET that must run off the main thread. params is a JSON object string, and each
     * top-level key with a non-empty value becomes a query parameter. Header entries go to the
     * signer, and the signer's params become the request headers. Unlike doGet it adds no cur_time
     * and no device params, and it returns null for an unparsable URL or a failed call. Otherwise
     * the caller owns the Response and must close it.
     */
    public static Response syncGet(String url, String params,
                                   Map<String, String> header) {
        HttpUrl query = HttpUrl.parse(url);
        if (query == null) {
            Logger.error(LOG_TAG, String.format("[GET] url[%s] is illegal", url));
            return null;
        }
        if (!TextUtils.isEmpty(params)) {
            HttpUrl.Builder builder = query.newBuilder();
            // Invalid JSON is ignored: keys added before the failure are kept and the request
            // still goes out, e.g. {"a":"1","b":""} yields only ?a=1.
            try {
                JSONObject jsonParams = new JSONObject(params);
                Iterator<String> it = jsonParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonParams.optString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        builder.addQueryParameter(key, value);
                    }
                }
            } catch (Exception e) {
            }
            query = builder.build();
        }
        Map<String, String> signParams = new HashMap<>();
        if (header != null && !header.isEmpty()) {
            Iterator<Entry<String, String>> iterator = header.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    signParams.put(key, value);
                }
            }
        }

        RequestSigner.SignedRequest signedRequest = RequestSigner.buildSignedRequest(
                query.toString(), EncryptionModes.forGet(),
                signParams, null, DeviceParams.getInstance().getServerPublicKey());

        Request.Builder builder = new Request.Builder();
        builder.url(signedRequest.getUrl());
        builder.headers(Headers.of(signedRequest.getParams()));

        return executeSync(getClient(), builder.build(), signedRequest);
    }

    /**
     * Blocking POST: the raw params string goes to the signer, and the signed body is sent as
     * JSON. Header filtering, the lack of cur_time and device params, and the null returns all
     * match syncGet.
     */
    public static Response syncPost(String url, String params,
                                    Map<String, String> header) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            Logger.error(LOG_TAG, String.format("[POST] url[%s] is illegal", url));
            return null;
        }
        Map<String, String> signParams = new HashMap<>();
        if (header != null && !header.isEmpty()) {
            Iterator<Entry<String, String>> iterator = header.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    signParams.put(key, value);
                }
            }
        }

        RequestSigner.SignedRequest signedRequest = RequestSigner.buildSignedRequest(
                httpUrl.toString(), EncryptionModes.forPost(),
                signParams, params,
                DeviceParams.getInstance().getServerPublicKey());

        Request.Builder builder = new Request.Builder();
        builder.url(signedRequest.getUrl());
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, signedRequest.getBody());
        builder.post(body);
        builder.headers(Headers.of(signedRequest.getParams()));

        return executeSync(getClient(), builder.build(), signedRequest);
    }

    /**
     * Convenience wrappers over doGet on the shared client; each returns null when the URL does
     * not parse.
     */
    public static <T> RequestCall getAsync(String url, Class<T> clazz, ResultCallback<T> callback) {
        return doGet(getClient(), url, null, null, clazz, callback);
    }

    public static <T> RequestCall getWithParams(String url,
                                                 Map<String, String> params,
                                                 Class<T> clazz,
                                                 ResultCallback<T> callback) {
        return doGet(getClient(), url, params, null, clazz, callback);
    }

    public static <T> RequestCall getWithHeaders(String url,
                                                  Map<String, String> params,
                                                  Map<String, String> headers,
                                                  Class<T> clazz,
                                                  ResultCallback<T> callback) {
        return doGet(getClient(), url, params, headers, clazz, callback);
    }

    /**
     * Builds and enqueues a signed GET and returns a handle for cancelling, or null when the URL
     * does not parse. Params with an empty key or value are dropped, e.g. {page=2, q=""} gives
     * only ?page=2.
     */
    public static <T> RequestCall doGet(OkHttpClient client, String url,
                                         Map<String, String> params,
                                         Map<String, String> headers,
                                         Class<T> clazz,
                                         ResultCallback<T> callback) {
        HttpUrl query = HttpUrl.parse(url);
        if (query == null) {
            Logger.error(LOG_TAG, String.format("[GET] url[%s] is illegal", url));
            return null;
        }
        if (!CollectionUtils.isEmpty(params)) {
            HttpUrl.Builder builder = query.newBuilder();
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.addQueryParameter(key, value);
                }
            }
            query = builder.build();
        }

        Map<String, String> signParams = new HashMap<>();
        // The host test is a substring match against the configured server string. For that server
        // a cur_time from getServerTime is added unless the caller already supplied one, and the
        // device params are merged in.
        if (DeviceParams.getInstance().getServer().contains(query.host())) {
            if (TextUtils.isEmpty(query.queryParameter("cur_time"))) {
                HttpUrl.Builder builder = query.newBuilder();
                builder.addQueryParameter("cur_time", String.valueOf(HttpClient.getServerTime()));
                query = builder.build();
            }
            signParams.putAll(DeviceParams.getInstance().getParams());
        }
        // Caller headers are put after the device params, so on a key clash the caller wins here;
        // doPost merges in the reverse order.
        if (!CollectionUtils.isEmpty(headers)) {
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    signParams.put(key, value);
                }
            }
        }

        // The signer returns the final URL, header map and body; the request below is built only
        // from those.
        RequestSigner.SignedRequest signedRequest = RequestSigner.buildSignedRequest(
                query.toString(), EncryptionModes.forGet(),
                signParams, null,
                DeviceParams.getInstance().getServerPublicKey());

        Request.Builder builder = new Request.Builder();
        builder.url(signedRequest.getUrl());
        builder.headers(Headers.of(signedRequest.getParams()));

        return enqueue(client, builder.build(), signedRequest, clazz, callback);
    }

    /**
     * Async POST counterpart of doGet: params is the raw body string, which may be empty, and the
     * signer produces the body actually sent.
     */
    public static <T> RequestCall doPost(OkHttpClient client, String url,
                                          String params,
                                          Map<String, String> headers,
                                          Class<T> clazz,
                                          ResultCallback<T> callback) {

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            Logger.error(LOG_TAG, String.format("[POST] url[%s] is illegal", url));
            return null;
        }

        // Debug-only log of the outgoing body, pretty-printed; a body that is not valid JSON makes
        // the parser throw, so it is silently not logged.
        if (DeviceParams.getInstance().isNetLogEnabled()) {
            try {
                String newParams = params;
                if (!TextUtils.isEmpty(params)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setPrettyPrinting();
                    Gson gson = gsonBuilder.create();
                    JsonElement jsonEle = JsonParser.parseString(params);
                    newParams = gson.toJson(jsonEle);
                }
                AppLogger.logInfo("HTTP", "POST " + url + "\n" + newParams);
            } catch (Exception e) {
            }
        }

        Map<String, String> signParams = new HashMap<>();
        if (headers != null && !headers.isEmpty()) {
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    signParams.put(key, value);
                }
            }
        }

        // Device params are merged after the caller headers, so here they override a caller header
        // with the same key, the opposite of doGet.
        if (DeviceParams.getInstance().getServer().contains(httpUrl.host())) {
            if (TextUtils.isEmpty(httpUrl.queryParameter("cur_time"))) {
                HttpUrl.Builder builder = httpUrl.newBuilder();
                builder.addQueryParameter("cur_time", String.valueOf(HttpClient.getServerTime()));
                httpUrl = builder.build();
            }
            signParams.putAll(DeviceParams.getInstance().getParams());
        }

        RequestSigner.SignedRequest signedRequest = RequestSigner.buildSignedRequest(
                httpUrl.toString(), EncryptionModes.forPost(),
                signParams, params,
                DeviceParams.getInstance().getServerPublicKey());

        Request.Builder builder = new Request.Builder();
        builder.url(signedRequest.getUrl());
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, signedRequest.getBody());
        builder.post(body);
        builder.headers(Headers.of(signedRequest.getParams()));

        return enqueue(client, builder.build(), signedRequest, clazz, callback);
    }

    public static <T> RequestCall postBody(String url, String params,
                                           Class<T> clazz,
                                           ResultCallback<T> callback) {
        return doPost(getClient(), url, params, null, clazz, callback);
    }

    /**
     * Sends an empty string as the body, still signed like any other POST.
     */
    public static <T> RequestCall postEmpty(String url, Class<T> clazz,
                                            ResultCallback<T> callback) {
        return doPost(getClient(), url, "", null, clazz, callback);
    }

    /**
     * Serializes the map with org.json; a null map becomes an empty body.
     */
    public static <T> RequestCall postJsonObject(String url, Map<String, Object> data,
                                                 Class<T> clazz,
                                                 ResultCallback<T> callback) {

        String params = data != null ? new JSONObject(data).toString() : "";
        return doPost(getClient(), url, params, null, clazz, callback);
    }

    /**
     * Same as postJsonObject but serializes with Gson, so nested values follow Gson's rules
     * instead of org.json's wrapping.
     */
    public static <T> RequestCall postJson(String url, Map<String, Object> data,
                                           Class<T> clazz,
                                           ResultCallback<T> callback) {
        String json = data != null ? new Gson().toJson(data) : "";
        return doPost(getClient(), url, json, null, clazz, callback);
    }

    /**
     * Unsigned PUT of a file's bytes through the plain client, so nothing passes RequestSigner and
     * the reply is used undecrypted. Headers with an empty key or value are dropped, and a
     * repeated name replaces the earlier value. An invalid URL string makes Request.Builder throw
     * rather than return null, and a missing file fails when sending, reaching onFailure.
     */
    public static <T> RequestCall uploadFile(String url, MediaType mediaType,
                                              String filepath,
                                              Map<String, String> headers,
                                              Class<T> clazz,
                                              ResultCallback<T> callback) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        File file = new File(filepath);
        RequestBody fileBody = RequestBody.create(mediaType, file);
        builder.put(fileBody);

        if (headers != null && !headers.isEmpty()) {
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.header(key, value);
                }
            }
        }
        return enqueue(getPlainClient(), builder.build(), null, clazz, callback);
    }

    /**
     * Wraps the OkHttp call in a Callback that decodes the reply on the dispatcher thread,
     * processResult included, and reports on the main thread. Error codes are -1 for a transport
     * failure, -2 for a JSONObject parse failure and the HTTP status otherwise.
     */
    private static <T> RequestCall enqueue(OkHttpClient client, Request request,
                                            RequestSigner.SignedRequest signedRequest,
                                            final Class<T> clazz,
                                            final ResultCallback<T> callback) {

        RequestCall call = new RequestCall(client.newCall(request),
                new Callback() {

                    @Override
                    public void onFailure(Call call_, IOException exception) {
                        // Transport errors, including an exception from RetryInterceptor's final
                        // attempt, arrive here with code -1 and no detail.
                        notifyError(callback, -1, "Request Failed");
                    }

                    @Override
                    public void onResponse(Call call_, Response result) {
                        try {
                            // A failing HTTP status is reported before any decryption, and the
                            // response is closed because its body is never read.
                            if (!result.isSuccessful()) {
                                notifyError(callback, result.code(), result.message());
                                result.close();
                                return;
                            }
                            Response decryptRes = result;
                            // A null signedRequest marks an unsigned upload, whose raw response is
                            // used as is.
                            if (signedRequest != null) {
                                try {
                                    decryptRes = RequestSigner.verifyAndDecryptResponse(result, signedRequest);
                                } catch (Exception e) {
                                    // A decrypt failure reports the original 2xx status with a
                                    // fixed message.
                                    Tracker.trackException(e);
                                    notifyError(callback, result.code(), "Response decrypt failed");
                                    result.close();
                                    return;
                                }
                            }
                            // Verification can yield a response with a failing status, which is
                            // reported as an error.
                            if (!decryptRes.isSuccessful()) {
                                notifyError(callback, decryptRes.code(), decryptRes.message());
                                return;
                            }

                            // The body is read once here; every branch below uses bodyText, which
                            // stays null when there is no body.
                            String bodyText = null;
                            try {
                                ResponseBody body = decryptRes.body();
                                if (body != null) {
                                    bodyText = body.string();
                                }
                            } catch (Exception e) {
                                notifyError(callback, decryptRes.code(), "Read response body failed");
                                return;
                            }
                            // Debug log of the decoded reply; a body that is not JSON throws in
                            // the parser and is skipped.
                            if (DeviceParams.getInstance().isNetLogEnabled()
                                    && !TextUtils.isEmpty(bodyText)) {
                                try {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setPrettyPrinting();
                                    Gson gson = gsonBuilder.create();
                                    JsonElement jsonEle = JsonParser.parseString(bodyText);
                                    String newResponse = gson.toJson(jsonEle);

                                    Request req = result.request();
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(req.method()).append(" ").append(req.url().toString())
                                            .append(" ").append(result.code()).append("\n")
                                            .append(newResponse);

                                    AppLogger.logInfo("HTTP", builder.toString());
                                } catch (Exception e) {
                                }

                            }
                            // A null clazz means the caller only wants completion, so success is
                            // sent with null data.
                            if (clazz == null) {
                                notifySuccess(callback, null);
                            } else if (clazz == String.class) {
                                // String delivers the raw decoded text, which may be null.
                                notifySuccess(callback, (T) bodyText);
                            } else if (clazz == JSONObject.class) {
                                JSONObject jsonObj = null;
                                try {
                                    // An empty or missing body yields success with null rather
                                    // than an error; malformed JSON gives code -2.
                                    if (!TextUtils.isEmpty(bodyText)) {
                                        jsonObj = new JSONObject(bodyText);
                                    }
                                    notifySuccess(callback, (T) jsonObj);
                                } catch (Exception e) {
                                    notifyError(callback, -2, "Parse response body to JSONObject failed");
                                }
                            } else {
                                // Only this branch passes the parsed value through
                                // callback.processResult before delivery.
                                Gson gson = new Gson();
                                // Gson returns null for a null or empty body; a syntax or type
                                // mismatch throws and falls to the outer catch, which reports the
                                // 2xx status with "Read response failed".
                                T jsonObj = gson.fromJson(bodyText, clazz);

                                T t = transform(callback, jsonObj);
                                notifySuccess(callback, t);
                            }
                        } catch (Throwable e) {
                            // Any other throwable, including one thrown from processResult, is
                            // tracked and reported with the HTTP status.
                            Tracker.trackException(e);
                            notifyError(callback, result.code(), "Read response failed");
                        }
                    }
                });
        // Starts the call through RequestCall, which skips calls already executed or cancelled.
        call.enqueue();
        return call;
    }

    /**
     * Blocking execution for syncGet and syncPost. Only a successful reply to a signed request is
     * verified and decrypted; a failing response is returned as received. Any exception or failed
     * decryption is logged and gives null, so callers cannot tell a network error from a decrypt
     * error.
     */
    private static Response executeSync(OkHttpClient client, Request request,
                                        RequestSigner.SignedRequest signedRequest) {
        try {
            Call call = client.newCall(request);
            Response result = call.execute();
            if (result.isSuccessful() && signedRequest != null) {
                try {
                    result = RequestSigner.verifyAndDecryptResponse(result, signedRequest);
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "execute decrypt failed", e);
                    result.close();
                    return null;
                }
            }
            return result;
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "execute request failed", e);
        }
        return null;
    }

}
