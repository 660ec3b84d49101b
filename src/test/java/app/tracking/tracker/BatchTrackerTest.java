/*
 * Runs the tracker end to end against a local HttpServer that records each JSON body and answers
 * with a status the test can switch. setUp starts the server, then builds the tracker with a
 * BatchTracker processor that points at it and holds a fresh RSA public key. messagesOf reads
 * uploads back with the private key, and cached shows what the SQLite cache still holds. Tests
 * poll with await because uploads finish on other threads; the last test calls takeBatch directly.
 */
package app.tracking.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.mx.welvilor.utils.AesCrypto;
import com.sun.net.httpserver.HttpServer;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;
import com.torvonex.tracking.tracker.mx.cache.SqliteMessageCache;

import app.tracking.Tracker;
import app.tracking.event.BaseEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Events tracked through Tracker are cached, uploaded in batches as gzip + AES data with
 * the RSA-wrapped key (Analytics.initSdk's settings), and leave the cache once the upload succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchTrackerTest {

    private HttpServer server;
    /**
     * The server's handler thread appends here while the test thread reads, so counts go through
     * received().
     */
    private final List<JSONObject> bodies = new ArrayList<>();
    /**
     * volatile because the handler thread reads it for every response while tests switch it
     * between events.
     */
    private volatile int status = 200;
    private KeyPair keys;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/app/client/records", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                synchronized (bodies) {
                    bodies.add(new JSONObject(body));
                }
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so a body that is not JSON is
                // rethrown wrapped.
                throw new IOException(e);
            }
            // -1 declares an empty response body, so the tracker gets only the status.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();

        new Tracker.Setup().start();
        BatchTracker.Builder builder = new BatchTracker.Builder();
        builder.setApplication(app);
        builder.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/app/client/records");
        // The minimum is measured in estimateSize units, as the last test shows. 0 lets a single
        // small event form a batch.
        builder.setMinBatchSize(0);
        builder.setGzip(true);
        // The X.509-encoded public key, as unwrapped Base64. messagesOf relies on the matching
        // private half.
        builder.setRsaKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        builder.setSkipLegacyReport(true);
        new Tracker.Builder().addProcessor(builder).build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 25 ms up to 800 times, about 20 s, then asserts once more so a timeout fails
        // the test instead of hanging.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int received() {
        synchronized (bodies) {
            return bodies.size();
        }
    }

    private List<TrackingMessage> cached() {
        // Opens the tracker's SQLite cache and loads every stored message, so an empty list means
        // nothing is left pending.
        return new SqliteMessageCache(app, 0).loadAll();
    }

    /** Reads a body the way the event server does: RSA-unwrap the key, AES-decrypt, gunzip. */
    private JSONArray messagesOf(JSONObject body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] token = rsa.doFinal(Base64.decode(body.getJSONObject("enInfo").getString("k"), Base64.NO_WRAP));
        String hex = body.getString("data");
        // data is hex text with two characters per byte: a 96-character string gives 48 bytes.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        // The first 16 bytes go in as the last argument, and the bytes from offset 16 on are
        // decrypted. With 48 bytes, that splits into 16 and 32.
        byte[] gzip = AesCrypto.aesDecrypt(data, 16, data.length - 16, token, Arrays.copyOf(data, 16));
        byte[] json = new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes();
        return new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONArray("messages");
    }

    @Test
    public void trackedEventIsUploadedAndLeavesTheCache() throws Exception {
        BaseEvent event = new BaseEvent("videoPlayed");
        event.getParams().put("videoId", "v1");
        event.getParams().put("playMs", 1200L);
        Tracker.track(event);

        // The body arrives before the tracker handles the 200 and removes the event, so the cache
        // is awaited separately.
        await(() -> received() == 1);
        await(() -> cached().isEmpty());

        JSONObject body = bodies.get(0);
        assertTrue(body.getBoolean("gzip2"));
        assertEquals(1, body.getJSONObject("enInfo").getInt("pKVersion"));
        JSONArray messages = messagesOf(body);
        assertEquals(1, messages.length());
        assertEquals("videoPlayed", messages.getJSONObject(0).getString("event"));
        assertEquals("v1", messages.getJSONObject(0).getJSONObject("params").getString("videoId"));
        assertEquals(1200, messages.getJSONObject(0).getJSONObject("params").getLong("playMs"));
    }

    @Test
    public void failedUploadStaysCachedAndGoesWithTheNextBatch() throws Exception {
        status = 500;
        Tracker.track(new BaseEvent("first"));
        await(() -> received() == 1);
        // the failed upload's result is handled on the tracker's worker right after the answer
        Thread.sleep(500);
        assertEquals(1, cached().size());

        status = 200;
        Tracker.track(new BaseEvent("second"));
        await(() -> received() == 2);
        await(() -> cached().isEmpty());

        JSONArray resent = messagesOf(bodies.get(1));
        // The event kept after the 500 is sent again ahead of the new one, so a failed batch is
        // not lost and tracking order holds.
        assertEquals(2, resent.length());
        assertEquals("first", resent.getJSONObject(0).getString("event"));
        assertEquals("second", resent.getJSONObject(1).getString("event"));
    }

    @Test
    public void takeBatchStopsPastMaxAndPutsBackBelowMin() {
        // Ordered by tmpId, so takeBatch sees e1 to e4 in that order. Two messages with equal
        // tmpId would count as one here.
        TreeSet<TrackingMessage> pending = new TreeSet<>((a, b) -> a.tmpId - b.tmpId);
        for (int i = 1; i <= 4; i++) {
            TrackingMessage message = new TrackingMessage("e" + i);
            message.tmpId = i;
            message.params = new HashMap<>();
            pending.add(message);
        }
        int one = BatchTracker.estimateSize(pending.first());

        // With max one+1, e1 alone totals one, which is not past max, so e2 is taken too. The
        // total reaches 2·one and the batch ends, leaving e3 and e4 pending.
        List<TrackingMessage> batch = BatchTracker.takeBatch(0, one + 1, pending);
        assertEquals(2, batch.size());
        assertEquals(1, batch.get(0).tmpId);
        assertEquals(2, pending.size());

        // With min 3·one, the remaining two messages total about 2·one, which is below min.
        // Nothing is returned, and both go back with tmpId 3 still first.
        assertTrue(BatchTracker.takeBatch(3 * one, 10 * one, pending).isEmpty());
        assertEquals(2, pending.size());
        assertEquals(3, pending.first().tmpId);
    }
}
