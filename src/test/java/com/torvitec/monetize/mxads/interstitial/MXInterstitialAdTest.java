/*
 * Checks that a house interstitial takes its ad server address from the backend config, fetches
 * its ad there with the client id from AdsInitializer, and preloads the cover image. One local
 * HTTP server plays both roles: "/ad/config" returns a config whose MxAdServerURL points back at
 * the same server, and "/mxad/ad/fetch" returns the ad. The order matters: the manager must have
 * its config, and AdsInitializer must be set up, before the ad's load is started.
 */
package com.torvitec.monetize.mxads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.mx.ad.EmptyAdListener;
import com.mx.welvilor.BaseApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvitec.monetize.AdManager;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.MxAdManagerTest;
import com.torvitec.monetize.mxads.util.AdConfig;
import com.torvitec.monetize.mxads.util.AdsInitializer;
import com.torvitec.monetize.mxads.util.ImageLoader;
import com.torvitec.monetize.mxads.util.VideoPlayer;
import com.torvitec.monetize.v2.Ad2;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * A house interstitial fetches its ad from the ad server that the backend's ad config
 * names (MxAdServerURL), and reports it loaded.
 */
// BaseApp: without App's startup, whose own ad config, fetched in the background, could land on the
// manager swapped in below.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MXInterstitialAdTest {
    private HttpServer server;
    private MxAdManager processManager;
    /**
     * A copy-on-write list, because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> fetches = new CopyOnWriteArrayList<>();

    /**
     * Writes a 200 response whose length matches the UTF-8 bytes, then closes the body stream to
     * finish the exchange.
     */
    private static void send(HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void setUp() throws Exception {
        processManager = MxAdManagerTest.swapInFresh();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The base URL includes the chosen port, so the config can point the ad server at "mxad/"
        // on this same server, which the fetch context below serves.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/ad/config", exchange -> send(exchange, "{\"version\":\"3\",\"periodOfValiditySeconds\":\"3600\","
                + "\"enableThirdPartySdk\":false,\"MxAdServerURL\":\"" + base + "mxad/\"}"));
        server.createContext("/mxad/ad/fetch", exchange -> {
            // Stores the query and the clientId header together, so one string comparison checks
            // both.
            fetches.add(exchange.getRequestURI().getQuery() + " client=" + exchange.getRequestHeaders().getFirst("clientId"));
            // The cdn.invalid host uses a reserved top-level domain that never resolves; the test
            // only checks that imageCdnUrl and coverImage are joined into the URL handed to the
            // image loader.
            send(exchange, "{\"imageCdnUrl\":\"http://cdn.invalid/\",\"currentTime\":1000,\"payload\":{\"adId\":\"house1\","
                    + "\"adDetail\":{\"type\":\"banner\",\"title\":\"Try it\",\"coverImage\":\"c.jpg\",\"expiryTime\":601000}}}");
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        MxAdManagerTest.restore(processManager);
    }

    /**
     * Polls for up to 500 × 20 ms, about 10 s, giving background threads time to run and draining
     * main-looper tasks on each pass; it returns even if done never becomes true, leaving the
     * assertions to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void houseInterstitialLoadsFromTheConfiguredAdServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MxAdManager.Builder builder = new MxAdManager.Builder();
        builder.setApplication(app);
        // A registry with no placements, since this test only needs the config, not any network
        // placement.
        builder.setAdManagerBuilder(new AdManager.Builder().setApplication(app));
        builder.setAppKey("http://127.0.0.1:" + server.getAddress().getPort() + "/ad/config");
        builder.setListener(new MxAdManager.AdListener() {
            @Override public void onAdLoaded(Ad2 ad) { }
            @Override public void onAdStringReady(String ad) { }
            @Override public void onAdException(Throwable e) { }
            @Override public void onConfigLoaded(JSONObject config) { }
            @Override public void onAdClosed(Ad2 ad) { }
            @Override public void onConfigUpdated(JSONObject config) { }
        });
        MxAdManager manager = builder.build();
        manager.load(app);
        // The ad server URL is only known once the config has arrived, so loading the ad any
        // earlier would have no server to fetch from.
        await(() -> manager.getAdConfig() != null);
        final Executor executor = Executors.newSingleThreadExecutor();
        final List<String> preloaded = new CopyOnWriteArrayList<>();
        // Records the requested URLs instead of loading them, which lets the test see the cover
        // image preload.
        final ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(Context context, String url) {
                preloaded.add(url);
            }

            @Override
            public void loadImageSized(Context context, String url, int width, int height, ImageView target) {
            }
        };
        AdsInitializer.initialize(app, new AdConfig() {
            @Override public Executor getExecutor() { return executor; }
            // This value must come back as the clientId header of the fetch, as the assertion on
            // fetches shows.
            @Override public String getClientId() { return "install1"; }
            @Override public String getClientToken() { return "UNKNOWN"; }
            @Override public String getLocale() { return "en"; }
            @Override public String getPlatform() { return "lite"; }
            @Override public String getPackageName() { return "pkg"; }
            @Override public ImageLoader getImageLoader() { return imageLoader; }
            @Override public int getAppIconResId() { return 0; }
            @Override public int getPlayIconResId() { return 0; }
            @Override public VideoPlayer getVideoPlayer() { return null; }
        });

        List<String> loaded = new CopyOnWriteArrayList<>();
        // The ad is built with the type "mxInterstitial", which the request carries as
        // adType=mxInterstitial.
        MXInterstitialAd ad = new MXInterstitialAd(app, "mxInterstitial", "mxInterstitial", null, new JSONObject());
        ad.setListener(new EmptyAdListener<Ad2>() {
            @Override
            public void onAdLoaded(Ad2 source, Ad2 loadedAd) {
                loaded.add(loadedAd.getId());
            }
        });
        ad.load();
        await(() -> !loaded.isEmpty());

        // Exactly one fetch, so a single load makes a single request.
        assertEquals(1, fetches.size());
        assertEquals("adType=mxInterstitial client=install1", fetches.get(0));
        assertEquals("mxInterstitial", loaded.get(0));
        assertTrue(ad.isLoaded());
        assertEquals("http://cdn.invalid/c.jpg", preloaded.get(0));
    }
}
