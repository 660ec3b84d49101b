/*
 * Sends tracked events to serverUrl almost as soon as they arrive; pending messages live only in
 * memory. track() builds a message and enqueue() adds it to the pending list. When online,
 * enqueue() moves at most the newest 50 pending messages into a SendTask, which runs on a
 * SerialExecutor around the builder's executor. SendTask builds the same kind of body BatchTracker
 * uses and posts it, and any status other than 200 puts the messages back into pending for the
 * next enqueue.
 */
package app.tracking.tracker;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvonex.tracking.tracker.mx.bean.TrackingBody;
import com.torvonex.tracking.tracker.mx.bean.TrackingBodyHex;
import com.torvonex.tracking.tracker.mx.bean.TrackingBodyRSA;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessages;

import app.log.AppLogger;
import app.tracking.DataProvider;
import app.tracking.MapCopier;
import app.tracking.StringMapper;
import app.tracking.dispatch.EventDispatcher;
import app.tracking.event.Event;
import app.tracking.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class RealtimeTracker extends BaseTracker {
    private StringMapper signer;
    private String serverUrl;
    private boolean gzip;
    private String rsaKey;
    private final boolean encrypted;

    private Context context;

    /**
     * Although the list is copy-on-write, the size, subList, addAll and clear steps are also done
     * under synchronized(pending), so no message is added between reading and clearing.
     */
    private final List<TrackingMessage> pending = new CopyOnWriteArrayList<>();
    private Executor executor;

    static {
        // Dispatcher that forwards only to this tracker type; the instance is not kept.
        new EventDispatcher() {
            @Override
            public void dispatch(Event event, Tracker tracker) {
                if (tracker instanceof RealtimeTracker) {
                    tracker.track(event);
                }
            }
        };
    }

    RealtimeTracker(Builder builder) {
        super(builder.paramsProvider, builder.extraParamsProvider, builder.filter);
        this.signer = builder.signer;
        this.serverUrl = builder.serverUrl;
        this.gzip = builder.gzip;
        this.rsaKey = builder.rsaKey;
        boolean debug = builder.debug;
        String appName = builder.appName;
        this.encrypted = builder.encrypted;
        this.context = builder.application.getApplicationContext();
        // Sends are submitted to a SerialExecutor around the builder's executor, which defaults to
        // AsyncTask.THREAD_POOL_EXECUTOR.
        this.executor = new app.tracking.Tracker.SerialExecutor(builder.executor);
    }

    @Override
    public void track(Event event) {
        if (!passesFilter(event)) {
            return;
        }

        TrackingMessage message = new TrackingMessage(event.name());
        message.params = buildParams(event);

        // As in BatchTracker, params are checked only while tracking is enabled. A non-null value
        // of another type throws, and the event is not queued.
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

        enqueue(message);
    }

    private String buildPayload(List<TrackingMessage> messages) {
        final TrackingMessages payload = new TrackingMessages();
        payload.messages = new ArrayList<TrackingMessage>(messages);
        return BatchTracker.toJson(payload);
    }

    void enqueue(TrackingMessage message) {
        synchronized (pending) {
            pending.add(message);
        }
        // Offline, the message stays in pending; it is sent with the next enqueue that finds the
        // device online.
        if (!BundleUtils.isOnline(context)) {
            return;
        }

        List<TrackingMessage> messages = new ArrayList<>();
        synchronized (pending) {
            final int total = pending.size();
            // With 70 pending, subList(20, 70) sends the newest 50.
            if (total > 50) {
                messages.addAll(pending.subList(total - 50, total));
            } else {
                messages.addAll(pending);
            }
            // Clearing removes every pending message, including any older than the newest 50,
            // which are not resent.
            pending.clear();
        }
        executor.execute(new SendTask(messages));
    }

    // send to server
    private class SendTask implements Runnable {
        private List<TrackingMessage> messages;

        public SendTask(List<TrackingMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (messages.size() == 0) {
                return;
            }

            TrackingBody body;
            // encrypted starts true in the builder. When it is false, TrackingBodyHex is used
            // whatever rsaKey holds.
            if (encrypted) {
                if (TextUtils.isEmpty(rsaKey)) {
                    body = new TrackingBody();
                } else {
                    body = new TrackingBodyRSA();
                }
            } else {
                body = new TrackingBodyHex();
            }

            body.init();
            // With no RSA key, the key is the signer's output for body.ts; the builder defaults
            // the signer to DEFAULT_SIGNER.
            String key = TextUtils.isEmpty(rsaKey) ? signer.transform(body.ts) : rsaKey;
            final String payload = buildPayload(messages);


            final byte[] payloadBytes;
            try {
                payloadBytes = payload.getBytes("utf-8");
                body.setGzip(gzip);
                // The payload bytes are gzipped only when gzip is set, before setRawDate receives
                // them with the key.
                body.setRawDate(gzip ? BundleUtils.gzip(payloadBytes) : payloadBytes, app.tracking.Tracker.isEnabled(), key);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

            final String json = BatchTracker.toJson(body);

            int statusCode = BundleUtils.post(serverUrl, json, 15000, 10000);
            // Any non-200 status returns the batch to pending, after any messages queued in the
            // meantime.
            if (statusCode != 200) {
                synchronized (pending) {
                    pending.addAll(messages);
                }
            }
            AppLogger.logInfoTagged("TK.AcmeTracker", "send: statusCode: %d", statusCode);
        }
    }

    public static class Builder extends BaseTracker.Builder {

        private Application application;
        private MapCopier paramsProvider;
        private DataProvider extraParamsProvider;
        private StringMapper signer;
        private String serverUrl;
        private Executor executor;
        private boolean gzip;
        private String rsaKey;
        private boolean debug;
        private String appName;
        private boolean encrypted;

        {
            // The instance initializer makes encrypted default to true.
            encrypted = true;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }


        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setGzip(boolean gzip) {
            this.gzip = gzip;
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
         * Rejects an empty server URL and fills a null copier, provider, signer or executor with
         * defaults.
         */
        @Override
        protected RealtimeTracker build() {
            if (TextUtils.isEmpty(serverUrl)) {
                throw new RuntimeException("server address should not be empty.");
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

            // An empty appName defaults here; the constructor reads it into a local only.
            if (TextUtils.isEmpty(appName)) {
                appName = "AcmeRealtimeTracker";
            }

            return new RealtimeTracker(this);
        }
    }
}
