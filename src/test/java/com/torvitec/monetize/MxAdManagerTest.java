/*
 * Drives one ad manager end to end against a local HTTP server that serves a fixed ad config: the
 * test builds the manager from a placement registry, waits for the config callback, and then loads
 * the "startupAd" placement it created. The setup swaps a fresh manager into the process-wide
 * singleton before the server starts, and the teardown puts the earlier one back, so the order
 * setUp, test, tearDown keeps other tests' manager intact. The helpers swapInFresh and restore are
 * public static, so other test classes can reuse the same swap.
 */
package com.torvitec.monetize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mx.ad.AdConfigResource;
import com.mx.ad.AdFrequencyFilter;
import com.mx.ad.EmptyAdListener;
import com.mx.welvilor.BaseApp;
import com.next.innovation.takatak.lite.R;
import com.sun.net.httpserver.HttpServer;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.cache.AdCache;
import com.torvitec.monetize.v2.interstitial.InterstitialManager;
import com.torvitec.monetize.v2.interstitial2.DfpInterstitial;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad manager built as AdSdkInitializer builds it fetches its config from the
 * backend, creates the "startupAd" placement from the config's takatakAdConfig, and that placement
 * falls back from one network to the next until the last one's no fill is reported.
 */
// BaseApp: without App's startup, whose own ad config, fetched in the background, could land on the
// manager swapped in below.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MxAdManagerTest {
    private HttpServer server;
    /**
     * The manager that was in the singleton before this test; tearDown writes it back.
     */
    private MxAdManager processManager;
    /**
     * Query strings of every config request the server received, in arrival order.
     */
    private final List<String> queries = new ArrayList<>();
    /**
     * Each config passed to onConfigLoaded; the poll loop waits until this is non-empty.
     */
    private final List<JSONObject> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        processManager = swapInFresh();
        // Port 0 lets the OS pick a free port, which the test reads back through
        // getAddress().getPort() when building the config URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/config", exchange -> {
            // Recorded so the test can check that the manager sends its versionCode parameter.
            queries.add(exchange.getRequestURI().getQuery());
            // The startupAd placement lists DFPInterstitial before facebookInterstitial; the
            // fallback assertion relies on that order, with the DFP ad tried first and the
            // facebook ad last.
            byte[] body = ("{\"version\":\"7\",\"periodOfValiditySeconds\":\"3600\",\"enableThirdPartySdk\":false,"
                    + "\"takatakAdConfig\":{\"startupAd\":{\"enable\":\"1\",\"ads\":[{\"type\":\"DFPInterstitial\",\"id\":\"/1/startup\"},"
                    + "{\"type\":\"facebookInterstitial\",\"id\":\"fb1\"}]}}}").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, which is why the body is
            // encoded before the headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Without this, the fresh manager with this test's config would stay the singleton for
        // later tests in the same process.
        restore(processManager);
    }

    /**
     * MxAdManager is a process-wide singleton: a test starts from a manager with no config, put in its
     * place here, and puts back (restore) the one it replaced, with the config an earlier App fetched.
     */
    public static MxAdManager swapInFresh() throws Exception {
        Constructor<MxAdManager> fresh = MxAdManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // The current instance is captured before it is overwritten, so the caller can hand it to
        // restore later.
        MxAdManager replaced = MxAdManager.getInstance();
        // restore doubles as the setter here: it writes the new instance into the static field.
        restore(fresh.newInstance());
        return replaced;
    }

    public static void restore(MxAdManager manager) throws Exception {
        // Reflection depends on the static field being named "instance"; a rename fails at run
        // time with NoSuchFieldException, not at compile time.
        Field instance = MxAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
    }

    @Test
    public void managerLoadsServerConfigAndStartupPlacementFallsThroughItsAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.Builder builder = new AdManager.Builder();
        builder.setApplication(app);
        // The placement entry is registered before build, yet the assertion below shows the
        // placement only exists once a config naming it has arrived.
        builder.addEntry("startupAd", R.layout.native_interstitial_ad, null, new AdFrequencyFilter(app));
        MxAdManager.Builder adBuilder = new MxAdManager.Builder();
        adBuilder.setApplication(app);
        adBuilder.setResId(AdConfigResource.localadconfig);
        adBuilder.setDisabled(false);
        adBuilder.setAdManagerBuilder(builder);
        // The app key is used here as the full config URL, pointing the manager at the local
        // server.
        adBuilder.setAppKey("http://127.0.0.1:" + server.getAddress().getPort() + "/ad/config");
        adBuilder.setListener(new MxAdManager.AdListener() {
            @Override public void onAdLoaded(Ad2 ad) { }
            @Override public void onAdStringReady(String ad) { }
            @Override public void onAdException(Throwable e) { }
            @Override public void onConfigLoaded(JSONObject config) { loaded.add(config); }
            @Override public void onAdClosed(Ad2 ad) { }
            @Override public void onConfigUpdated(JSONObject config) { }
        });
        MxAdManager manager = adBuilder.build();
        assertNull(AdManager.getInstance().getAd("startupAd"));

        manager.load(app);
        // Polls for up to 200 × 20 ms, about 4 s: the sleep gives the background fetch time to
        // run, and idle runs the main-looper tasks that deliver onConfigLoaded.
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, loaded.size());
        // "7" is the version string in the served body, so this proves the manager kept the
        // server's config.
        assertEquals("7", manager.getAdConfig().optString("version"));
        assertTrue(queries.get(0).contains("versionCode="));
        assertNotNull(AdManager.getInstance().getAd("startupAd"));
        // The upper-case key still finds the placement created as "startupAd"; a null here would
        // fail at addListener below.
        InterstitialManager startup = AdManager.getInstance().getAd("STARTUPAD");
        List<String> failed = new ArrayList<>();
        startup.addListener(new EmptyAdListener<InterstitialManager>() {
            @Override
            public void onAdFailedToLoad(InterstitialManager source, Ad2 ad, int errorCode) {
                failed.add(ad.getId() + ":" + errorCode);
            }
        });
        // True because nothing has loaded yet, so the placement starts its chain.
        assertTrue(startup.loadIfNeeded());
        // The fallback runs on the main looper without network waits, so idling alone, up to 50
        // times, is enough.
        for (int i = 0; i < 50 && failed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the DFP no fill moves on to Audience Network, whose no fill (1001) ends the chain
        assertEquals(Arrays.asList("fb1:1001"), failed);
        // removeAd both checks that the DFP ad was cached under its id and clears it from the
        // process-wide cache, so later tests start without it.
        assertTrue(AdCache.getInstance().removeAd("/1/startup") instanceof DfpInterstitial);
    }
}
