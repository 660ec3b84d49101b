/*
 * Sends an ad's impression trackers through TrackingUrlSender and checks on a local server that
 * the macros are replaced and that a failed ping is sent again with the same URL. setUp starts the
 * server and calls AdManager.init, whose client settings supply the macro values, before the test
 * runs.
 */
package com.torvitec.monetize.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvitec.monetize.mxads.response.ad.AdResponse;
import com.torvitec.monetize.mxads.util.AdConfig;
import com.torvitec.monetize.mxads.util.AdManager;
import com.torvitec.monetize.mxads.util.ImageLoader;
import com.torvitec.monetize.mxads.util.VideoPlayer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A house ad's impression trackers are pinged with their macros filled, and a
 * failed ping is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingUrlSenderTest {
    private HttpServer server;
    /**
     * Query strings of the pings received, written by the server thread and read by the test
     * thread.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/imp", exchange -> {
            hits.add(exchange.getRequestURI().getQuery());
            // the first ping fails, so it has to be sent again
            exchange.sendResponseHeaders(hits.size() == 1 ? 500 : 204, -1);
            exchange.close();
        });
        server.start();
        final Executor executor = Executors.newSingleThreadExecutor();
        // getPlatform's "lite" is what the assertion below expects in place of [APP_NAME].
        AdManager.init(RuntimeEnvironment.getApplication(), new AdConfig() {
            @Override public Executor getExecutor() { return executor; }
            @Override public String getClientId() { return "client"; }
            @Override public String getClientToken() { return "token"; }
            @Override public String getLocale() { return "en"; }
            @Override public String getPlatform() { return "lite"; }
            @Override public String getPackageName() { return "pkg"; }
            @Override public ImageLoader getImageLoader() { return null; }
            @Override public int getAppIconResId() { return 1; }
            @Override public int getPlayIconResId() { return 1; }
            @Override public VideoPlayer getVideoPlayer() { return null; }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void impressionTrackerIsPingedWithMacrosAndRetried() throws Exception {
        String tracker = "http://127.0.0.1:" + server.getAddress().getPort() + "/imp?ad=[ADVERTISING_ID_TYPE]&app=[APP_NAME]&cb=[CACHEBUSTER]";
        // The second tracker is an empty string; since exactly two hits are expected, one failed
        // ping and one retry, the empty entry produces no request.
        AdResponse response = AdResponse.parse("{\"payload\":{\"adId\":\"ad42\",\"adDetail\":{\"type\":\"video\","
                + "\"impressionTracker\":[\"" + tracker + "\",\"\"]}}}");

        TrackingUrlSender.getInstance().sendTrackingUrls(response.getPayload().getAdDetail().getImpressionTracker(),
                response.getPayload().getAdId());
        // idleFor moves the main looper's clock ahead by 100 ms on each pass, so a retry posted
        // with a delay can come due while the test waits.
        for (int i = 0; i < 200 && hits.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(2, hits.size());
        // [ADVERTISING_ID_TYPE] became the ad id "ad42", [APP_NAME] became "lite", and
        // [CACHEBUSTER] became a number.
        assertTrue(hits.get(0), hits.get(0).matches("ad=ad42&app=lite&cb=\\d+"));
        // The retry repeats the exact URL, cache buster included, rather than filling the macros
        // again.
        assertEquals(hits.get(0), hits.get(1));
    }
}
