/*
 * Exercises the realtime tracker against a local JDK HttpServer that records each posted JSON body
 * and answers with a status the test can change mid-run. The test registers a RealtimeTracker
 * processor aimed at that server. It tracks one event while the server answers 500, switches the
 * status to 200 and tracks a second event. It then decrypts the second body with the key derived
 * from its ts and checks that both events are in it, in order. The bodies list is shared by the
 * server's handler thread and the test thread, so every access goes through its monitor.
 */
package app.tracking.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import app.tracking.StringMapper;
import app.tracking.Tracker;
import app.tracking.event.BaseEvent;
import app.tracking.util.CryptoUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each event goes out at once, AES-encrypted with the key the signer derives from the
 * body's ts; a failed post puts its events back to go out with the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTrackerTest {

    private HttpServer server;
    private final List<JSONObject> bodies = new ArrayList<>();
    /**
     * Volatile because the handler thread reads it while the test thread changes it; it starts at
     * 500 so the first post fails.
     */
    private volatile int status = 500;

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private int received() {
        synchronized (bodies) {
            return bodies.size();
        }
    }

    private void awaitReceived(int count) throws InterruptedException {
        // Polls at most 200 times at 25 ms, about five seconds, and then asserts the exact count,
        // so too many bodies fail the test as well as too few.
        for (int i = 0; i < 200 && received() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, received());
    }

    @Test
    public void failedPostIsResentWithTheNextEvent() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the server URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/app/client/realtime/records", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                synchronized (bodies) {
                    bodies.add(new JSONObject(body));
                }
            } catch (Exception e) {
                // The handler may only throw IOException, so a body that is not JSON is wrapped in
                // one.
                throw new IOException(e);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        new Tracker.Setup().start();
        RealtimeTracker.Builder builder = new RealtimeTracker.Builder();
        builder.setApplication(RuntimeEnvironment.getApplication());
        builder.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/app/client/realtime/records");
        new Tracker.Builder().addProcessor(builder).build();

        Tracker.track(new BaseEvent("liveJoin"));
        awaitReceived(1);
        // The body is recorded before the handler reads status, so without this pause the first
        // post could still be answered 200 instead of 500.
        Thread.sleep(100);
        status = 200;
        Tracker.track(new BaseEvent("liveLeave"));
        awaitReceived(2);

        JSONObject body = bodies.get(1);
        String key = StringMapper.DEFAULT_SIGNER.transform(body.getString("ts"));
        JSONArray messages = new JSONObject(CryptoUtils.decrypt(body.getString("data"), key)).getJSONArray("messages");
        // Two messages in the second body show that liveJoin was put back after its 500 and went
        // out together with liveLeave.
        assertEquals(2, messages.length());
        assertEquals("liveJoin", messages.getJSONObject(0).getString("event"));
        assertEquals("liveLeave", messages.getJSONObject(1).getString("event"));
        assertTrue(body.has("clientReportTime"));
    }
}
