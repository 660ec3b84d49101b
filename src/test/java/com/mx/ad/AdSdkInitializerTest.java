/*
 * Resets the MxAdManager singleton by reflection and calls AdSdkInitializer.initialize with no-op
 * event and ad listeners, a bundle source that is always ready and a fixed AdConfig. It then polls
 * until onConfigLoaded fires, idling the main looper between checks. Finally it asserts that the
 * config's MxAdServerURL and the URLs built by the mxads AdManager rest on TestBackend.url(), and
 * that the monetize AdManager singleton exists. The loaded list is the only state shared between
 * the listener and the assertions.
 */
package com.mx.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.api.TestBackend;
import com.torvitec.monetize.AdManager;
import com.torvitec.monetize.BundleSource;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.mxads.util.AdConfig;
import com.torvitec.monetize.mxads.util.ImageLoader;
import com.torvitec.monetize.mxads.util.VideoPlayer;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * AdSdkInitializer builds the ad manager against the backend named by the
 * selected_server setting, which serves the ad config with the house-ad server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AdSdkInitializerTest {

    @Test
    public void adConfigComesFromTheSelectedServer() throws Exception {
        // The private no-arg constructor and the static instance field are opened by reflection so
        // the test starts from a new manager with no config loaded.
        Constructor<MxAdManager> fresh = MxAdManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = MxAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
        // The backend base URL that every expected ad URL below is built from.
        String server = TestBackend.url();
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> loaded = new ArrayList<>();
        // A single-thread executor handed to the SDK through getExecutor for its background work.
        final Executor executor = Executors.newSingleThreadExecutor();

        AdSdkInitializer.initialize(app, true, new AdEventListener() {
            @Override public void onAdEvent(AdEvent event, Map<String, Object> data) { }
            @Override public void onClickEvent(String event, JSONObject data) { }
            @Override public void onImpressionEvent(String event, JSONObject data) { }
        }, new BundleSource() {
            @Override public Bundle loadBundle(String type) { return new Bundle(); }
            @Override public boolean isReady() { return true; }
        }, new AdConfig() {
            @Override public Executor getExecutor() { return executor; }
            @Override public String getClientId() { return "install1"; }
            @Override public String getClientToken() { return "UNKNOWN"; }
            @Override public String getLocale() { return "en"; }
            @Override public String getPlatform() { return "lite"; }
            @Override public String getPackageName() { return "pkg"; }
            // This test only loads the config, so no image loader, video player or icon resources
            // are given.
            @Override public ImageLoader getImageLoader() { return null; }
            @Override public int getAppIconResId() { return 0; }
            @Override public int getPlayIconResId() { return 0; }
            @Override public VideoPlayer getVideoPlayer() { return null; }
        }, new MxAdManager.AdListener() {
            @Override public void onAdLoaded(Ad2 ad) { }
            @Override public void onAdStringReady(String ad) { }
            @Override public void onAdException(Throwable e) { }
            @Override public void onConfigLoaded(JSONObject config) { loaded.add(config); }
            @Override public void onAdClosed(Ad2 ad) { }
            @Override public void onConfigUpdated(JSONObject config) { }
        });
        // Up to 200 rounds of 20 ms, about four seconds; each round idles the main looper so
        // callbacks posted to it can run.
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one onConfigLoaded call is expected.
        assertEquals(1, loaded.size());
        assertEquals(server + "ad/", MxAdManager.getInstance().getAdConfig().optString("MxAdServerURL"));
        // buildUrl appends the path to the ad base, so "ad/fetch" becomes the server URL followed
        // by "ad/ad/fetch".
        assertEquals(server + "ad/ad/fetch", com.torvitec.monetize.mxads.util.AdManager.getInstance().buildUrl("ad/fetch"));
        assertNotNull(AdManager.getInstance());
    }
}
