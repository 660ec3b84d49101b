/*
 * Queues tracked events, stores each one in a SQLite message cache and uploads them to serverUrl
 * in batches bounded by an estimated size. track() builds a message on the caller's thread.
 * EnqueueTask, on workerExecutor, then numbers it, adds it to the tmpId-ordered pending set, saves
 * it and tries a threshold flush; a forced flush also runs when an activity stops and the app is
 * no longer in the foreground. UploadTask takes batches out of pending and posts them on
 * uploadExecutor, and its SendResult deletes them from the cache on success or returns them to
 * pending otherwise. EnqueueTask, FlushTask, LoadCacheTask and SendResult lock the tracker
 * instance around pending and the cache. In single-send mode messages go out one at a time to
 * singleSendUrl, and each success starts the next.
 */
package app.tracking.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torvonex.tracking.tracker.mx.bean.TrackingBody;
import com.torvonex.tracking.tracker.mx.bean.TrackingBodyHex;
import com.torvonex.tracking.tracker.mx.bean.TrackingBodyRSA;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessages;
import com.torvonex.tracking.tracker.mx.cache.MessageCache;
import com.torvonex.tracking.tracker.mx.cache.SqliteMessageCache;

import app.log.AppLogger;
import app.tracking.DataProvider;
import app.tracking.MapCopier;
import app.tracking.StringMapper;
import app.tracking.dispatch.EventDispatcher;
import app.tracking.event.BaseEvent;
import app.tracking.event.Event;
import app.tracking.event.InterceptedEvent;
import app.tracking.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executor;

public class BatchTracker extends BaseTracker {

    private String serverUrl;
    private int defaultMinSize;
    private int maxBatchBytes;
    private boolean gzip;
    private String rsaKey;
    private boolean treat400AsSuccess;
    private boolean skipLegacyReport;
    private MessageCache cache;
    private volatile Executor workerExecutor;

    /**
     * Messages not yet handed to an upload, ordered by tmpId. The comparator looks only at tmpId,
     * so a message whose tmpId equals one already present is not added.
     */
    private TreeSet<TrackingMessage> pending;
    /**
     * Highest tmpId issued so far. LoadCacheTask sets it to the largest cached id, so new messages
     * sort after restored ones.
     */
    private int lastTmpId;
    private StringMapper signer;
    private Executor uploadExecutor;
    private Context context;

    /**
     * Static, so the single value read from the "tracking" preferences applies to every instance.
     * A negative value leaves each instance's defaultMinSize in effect.
     */
    private static volatile int globalMinSize = -1;
    private boolean singleSend;
    private String singleSendUrl;

    static {
        // Dispatcher that forwards only to this tracker type; the instance is not kept.
        new EventDispatcher() {
            @Override
            public void dispatch(Event event, Tracker tracker) {
                if (tracker instanceof BatchTracker) {
                    tracker.track(event);
                }
            }
        };
    }

    BatchTracker(Builder builder) {
        super(builder.paramsProvider, builder.extraParamsProvider, builder.filter);
        int batchCount = builder.batchCount;
        this.signer = builder.signer;
        this.serverUrl = builder.serverUrl;
        this.defaultMinSize = builder.minBatchSize;
        this.maxBatchBytes = builder.maxBatchBytes;
        this.gzip = builder.gzip;
        this.rsaKey = builder.rsaKey;
        this.treat400AsSuccess = builder.treat400AsSuccess;
        this.skipLegacyReport = builder.skipLegacyReport;
        this.singleSend = builder.singleSend;
        this.singleSendUrl = builder.singleSendUrl;

        // The listener's onActivityStopped is what triggers the forced background flush.
        builder.application.registerActivityLifecycleCallbacks(new LifecycleListener(builder.application.getApplicationContext()));

        this.context = builder.application.getApplicationContext();
        // Pending is ordered by ascending tmpId, so pollFirst always yields the oldest queued
        // message.
        this.pending = new TreeSet<>(new Comparator<TrackingMessage>() {
            @Override
            public int compare(TrackingMessage o1, TrackingMessage o2) {
                return o1.tmpId - o2.tmpId;
            }
        });
        this.workerExecutor = app.tracking.Tracker.executor;
        // Uploads go through a SerialExecutor around the builder's executor, kept apart from
        // workerExecutor, which does the queue and cache bookkeeping.
        this.uploadExecutor = new app.tracking.Tracker.SerialExecutor(builder.executor);

        cache = new SqliteMessageCache(context, builder.timeoutMillis);

        SharedPreferences sp = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
        // Each construction re-reads the stored value and overwrites the shared static for every
        // instance.
        globalMinSize = sp.getInt("globalMinSize", -1);
        // Loading is queued, not run inline, so previously cached messages join pending only once
        // this task runs.
        workerExecutor.execute(new LoadCacheTask());

        // Set after all other setup, so in single-send mode every upload posts to singleSendUrl.
        if (singleSend) {
            this.serverUrl = this.singleSendUrl;
        }
    }

    /**
     * With globalMinSize -1 and defaultMinSize 2048 this returns 2048; with globalMinSize 0 it
     * returns 0, so every non-forced flush sends whatever is pending.
     */
    private int getFlushThreshold() {
        if (globalMinSize >= 0) {
            return globalMinSize;
        }
        return defaultMinSize;
    }

    private void scheduleFlush() {
        workerExecutor.execute(new FlushTask());
    }

    /**
     * Forced flush used when the app goes to the background. It passes a minimum of 0, so any
     * pending message is sent regardless of the threshold.
     */
    private class FlushTask implements Runnable {

        @Override
        public void run() {
            synchronized (BatchTracker.this) {
                if (pending.size() == 0) {
                    return;
                }
                flush(true);
            }
        }
    }

    /**
     * Takes only the lowest-tmpId message and uploads it alone. It is reached from flush under the
     * lock, and from SendResult outside it.
     */
    private void sendNext() {
        if (pending.isEmpty()) {
            return;
        }

        TrackingMessage msg = pending.pollFirst();
        List<TrackingMessage> messages = new ArrayList<>();
        messages.add(msg);
        uploadExecutor.execute(new UploadTask(messages));
    }

    @Override
    public void track(Event event) {
        if (!passesFilter(event)) {
            return;
        }

        // The message is built on the caller's thread; numbering, caching and flushing happen
        // later on workerExecutor.
        TrackingMessage message = new TrackingMessage(event.name());
        message.params = buildParams(event);

        // The type check runs only while tracking is enabled. Null values pass, while something
        // like a List value throws and the event is not queued.
        if (app.tracking.Tracker.isEnabled()) {
            for (String field : message.params.keySet()) {
                Object value = message.params.get(field);
                if (value != null
                        && !(value instanceof Integer)
                        && !(value instanceof Long)
                        && !(value instanceof Float)
                        && !(value instanceof Double)
                        && !(value instanceof String)
                        && !(value instanceof Boolean)) {
                    throw new RuntimeException("AcmeTracker only support Integer, Long, Double, String, Boolean types." + event.name() + " : " + field + " : " + value.toString());
                }
            }
        }

        workerExecutor.execute(new EnqueueTask(message));
    }

    /**
     * Builds a new Gson on each call, with HTML escaping off, so characters such as < and = are
     * written literally.
     */
    public static String toJson(Object object) {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.create().toJson(object);
    }

    private String buildPayload(List<TrackingMessage> messages) {
        final TrackingMessages payload = new TrackingMessages();
        payload.messages = new ArrayList<TrackingMessage>(messages);
        return toJson(payload);
    }

    private void flush(boolean force) {
        // Offline, nothing leaves pending, and the messages stay in the cache for a later flush.
        if (!BundleUtils.isOnline(context)) {
            return;
        }

        if (singleSend) {
            sendNext();
            return;
        }

        List<TrackingMessage> messages = Collections.emptyList();
        // A forced flush uses a minimum of 0, so any non-empty pending set yields a batch;
        // otherwise the threshold from getFlushThreshold applies.
        if (force) {
            messages = takeBatch(0, maxBatchBytes, pending);
        } else {
            messages = takeBatch(getFlushThreshold(), maxBatchBytes, pending);
        }

        if (messages.size() == 0) {
            return;
        }

        uploadExecutor.execute(new UploadTask(messages));
    }

    /**
     * Polls messages in tmpId order until the running estimate reaches maxBytes, so a batch can
     * overshoot by its last message. With maxBytes 100 and sizes 40, 40, 40 it takes all three
     * (total 120).
     */
    public static List<TrackingMessage> takeBatch(int minBytes, int maxBytes, TreeSet<TrackingMessage> messages) {
        List<TrackingMessage> payload = new LinkedList<>();
        int batchBytes = 0;

        while (messages.size() > 0) {
            TrackingMessage msg = messages.pollFirst();
            int size = estimateSize(msg);
            batchBytes += size;
            payload.add(msg);

            if (batchBytes >= maxBytes) {
                break;
            }
        }

        if (payload.size() == 0) {
            return payload;
        }

        // Too small a batch is returned whole to the set, which restores tmpId order. With
        // minBytes 200 and a total of 120, the three messages go back and an empty list is
        // returned.
        if (batchBytes < minBytes) {
            for (TrackingMessage message : payload) {
                messages.add(message);
            }
            return Collections.emptyList();
        }

        return payload;
    }

    /**
     * Approximate character count, not an encoded byte size. Params {"a":"bc"}, event "x" and
     * logId "id" give 1 + 2 + 1 + 2 + 13 = 19.
     */
    public static int estimateSize(TrackingMessage msg) {
        if (msg == null) {
            return 0;
        }

        int size = 0;
        Map<String, Object> params = msg.params;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            size += entry.getKey().length();
            Object value = entry.getValue();
            if (value instanceof String) {
                size += ((String) value).length();
            } else if (value instanceof String[]) {
                String[] vs = (String[]) value;
                for (int i = 0; i < vs.length; i++) {
                    size += vs[i].length();
                }
            } else {
                // A null value adds 0; any other value adds its toString length, so Integer 1234
                // adds 4.
                size += value == null ? 0 : value.toString().length();
            }
        }

        size += msg.event.length() + msg.logId.length();
        size += 13; // extra size

        return size;
    }

    // send to server
    private class UploadTask implements Runnable {
        /**
         * The batch has already been removed from pending but is still in the cache until
         * SendResult sees a success.
         */
        private List<TrackingMessage> messages;

        public UploadTask(List<TrackingMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (messages.size() == 0) {
                return;
            }
            int statusCode = -1;
            // The finally block always queues a SendResult. If building or posting throws,
            // statusCode stays -1, which counts as failure and returns the batch to pending.
            try {
                TrackingBody body;
                // Single-send always uses TrackingBodyHex; otherwise an empty rsaKey selects
                // TrackingBody and a non-empty one selects TrackingBodyRSA.
                if (!singleSend) {
                    if (TextUtils.isEmpty(rsaKey)) {
                        body = new TrackingBody();
                    } else {
                        body = new TrackingBodyRSA();
                    }
                } else {
                    body = new TrackingBodyHex();
                }

                // init runs before body.ts is read, because with no RSA key the key is the
                // signer's output for that value.
                body.init();
                String key = TextUtils.isEmpty(rsaKey) ? signer.transform(body.ts) : rsaKey;
                final String payload = buildPayload(messages);


                final byte[] payloadBytes;
                try {
                    payloadBytes = payload.getBytes("utf-8");
                    // The gzip flag is set on the body, and the payload bytes are compressed when
                    // it is true, before setRawDate receives them together with the key.
                    body.setGzip(gzip);
                    body.setRawDate(gzip ? BundleUtils.gzip(payloadBytes) : payloadBytes, app.tracking.Tracker.isEnabled(), key);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                final String json = toJson(body);

                statusCode = BundleUtils.post(serverUrl, json, 15000, 60000);
                AppLogger.logInfoTagged("TK.AcmeTracker", "send: statusCode: %d", statusCode);
            } finally {
                workerExecutor.execute(new SendResult(messages, statusCode));
            }
        }
    }

    private class EnqueueTask implements Runnable {
        final TrackingMessage message;

        public EnqueueTask(TrackingMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            synchronized (BatchTracker.this) {
                // The id is assigned under the lock, so ids keep increasing. The message is saved
                // to the cache before any flush, so it is stored even if it is uploaded at once.
                message.tmpId = ++lastTmpId;
                pending.add(message);
                cache.save(message);
                // A non-forced flush sends only once the pending estimate reaches the flush
                // threshold.
                flush(false);
            }
        }
    }

    private class LoadCacheTask implements Runnable {

        @Override
        public void run() {
            synchronized (BatchTracker.this) {
                final long start = SystemClock.elapsedRealtime();

                if (cache instanceof SqliteMessageCache) {
                    SharedPreferences sp = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
                    // The "migrated" flag is set the first time, and the SQLite cache is released
                    // before that first load.
                    if (!sp.getBoolean("migrated", false)) {
                        sp.edit().putBoolean("migrated", true).apply();
                        ((SqliteMessageCache) cache).release();
                    }
                }
                List<TrackingMessage> messages = cache.loadAll();
                pending.addAll(messages);
                // Continues numbering after the highest cached id, so messages queued after
                // loading sort after restored ones.
                if (pending.size() > 0) {
                    lastTmpId = pending.last().tmpId;
                }
                if (app.tracking.Tracker.isEnabled()) {
                    final long end = SystemClock.elapsedRealtime();
                    final String pendingJson = toJson(pending);
                    AppLogger.logValueTagged("TK.AcmeTracker", "from cache: lastId: " + lastTmpId + " , event count: " + pending.size() + " costs: " + (end - start) + " ms. " + pendingJson);
                }

                // Unless skipped, reports the number of restored messages as a "mx_message_legacy"
                // event through the global tracker, using the FORWARDER dispatcher.
                if (!skipLegacyReport) {
                    BaseEvent event = new InterceptedEvent("mx_message_legacy", EventDispatcher.FORWARDER);
                    event.getParams().put("value", pending.size());
                    app.tracking.Tracker.track(event);
                }
            }
        }
    }

    private class LifecycleListener implements Application.ActivityLifecycleCallbacks {

        public LifecycleListener(Context applicationContext) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Flushes only once no activity of the app is in the foreground, not on every activity
            // stop.
            if (!BundleUtils.isAppForeground(activity.getApplicationContext())) {
                scheduleFlush();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private class SendResult implements Runnable {

        private List<TrackingMessage> messages;
        int statusCode;

        public SendResult(List<TrackingMessage> messages, int statusCode) {
            this.messages = messages;
            this.statusCode = statusCode;
        }

        private boolean isSuccess(int code) {
            // && binds tighter than ||, so 200 always succeeds, 400 succeeds only when
            // treat400AsSuccess is set, and -1 from a failed upload never does.
            return code == 200 || code == 400 && treat400AsSuccess;
        }

        @Override
        public void run() {

            synchronized (BatchTracker.this) {
                if (isSuccess(statusCode)) {
                    // Only a success removes messages from the cache; until then a restart would
                    // reload them.
                    for (TrackingMessage message : messages) {
                        cache.delete(message);
                    }
                } else {
                    // Failed messages go back into pending without being saved again, since their
                    // cache entries were never deleted. They are retried on the next flush, not
                    // immediately.
                    for (TrackingMessage message : messages) {
                        pending.add(message);
                    }
                }
            }

            // Single-send moves on to the next message only after a success; after a failure the
            // next enqueue or forced flush resumes sending. This call is made outside the lock.
            if (singleSend && isSuccess(statusCode)) {
                sendNext();
            }
        }
    }

    public static class Builder extends BaseTracker.Builder {

        private Application application;
        private int batchCount;
        private int timeoutMillis;
        private int minBatchSize;
        private int maxBatchBytes;
        private MapCopier paramsProvider;
        private DataProvider extraParamsProvider;
        private StringMapper signer;
        private String serverUrl;
        private Executor executor;
        private boolean gzip;
        private String rsaKey;
        private boolean treat400AsSuccess;
        private boolean skipLegacyReport;

        private String singleSendUrl;
        private boolean singleSend;

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setMinBatchSize(int minBatchSize) {
            this.minBatchSize = minBatchSize;
            return this;
        }

        public Builder setBatchCount(int batchCount) {
            this.batchCount = batchCount;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }


        public Builder setMaxBatchBytes(int maxBatchBytes) {
            this.maxBatchBytes = maxBatchBytes;
            return this;
        }

        public Builder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public Builder setTreat400AsSuccess(boolean treat400AsSuccess) {
            this.treat400AsSuccess = treat400AsSuccess;
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setSkipLegacyReport(boolean skipLegacyReport) {
            this.skipLegacyReport = skipLegacyReport;
            return this;
        }

        public Builder setExtraParamsProvider(DataProvider extraParamsProvider) {
            this.extraParamsProvider = extraParamsProvider;
            return this;
        }

        public Builder setRsaKey(String rsaKey) {
            this.rsaKey = rsaKey;
            return this;
        }

        /**
         * Rejects an empty server URL and replaces unset or out-of-range values with defaults
         * before constructing the tracker.
         */
        @Override
        protected BatchTracker build() {
            if (TextUtils.isEmpty(serverUrl)) {
                throw new RuntimeException("server address should not be empty.");
            }

            if (batchCount < 1) {
                batchCount = 100;
            }

            // timeoutMillis is only passed to SqliteMessageCache; 0 or less becomes 3000.
            if (timeoutMillis < 1) {
                timeoutMillis = 3000;
            }

            if (paramsProvider == null) {
                paramsProvider = MapCopier.COPIER;
            }

            if (extraParamsProvider == null) {
                extraParamsProvider = DataProvider.EMPTY;
            }

            if (signer == null) {
                signer = StringMapper.DEFAULT_SIGNER;
            }

            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }

            // A negative minimum becomes 0, which makes every non-forced flush send.
            if (minBatchSize < 0) {
                minBatchSize = 0;
            }
            if (maxBatchBytes < 1) {
                // Any value below 1 becomes 102400, the per-batch estimate limit used by
                // takeBatch.
                maxBatchBytes = 100 * 1024;
            }
            return new BatchTracker(this);
        }

    }
}
