package com.torvitec.monetize.v2.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvitec.monetize.AdManager;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.internal.AdNode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A rewardedVideos placement of the ad config becomes a controller whose DFP rewarded
 * ads (the stand-in reports no fill) fall back one to the next: the first one's failure loads the
 * second.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedConfigLoaderTest {

    @Test
    public void noFillOfTheFirstAdLoadsTheNext() throws Exception {
        // built as AdSdkInitializer builds it (it registers the DFP rewarded factory), config not loaded
        AdManager.Builder adManager = new AdManager.Builder();
        adManager.setApplication(RuntimeEnvironment.getApplication());
        MxAdManager.Builder builder = new MxAdManager.Builder();
        builder.setApplication(RuntimeEnvironment.getApplication());
        builder.setAdManagerBuilder(adManager);
        builder.build();

        RewardedAdController controller = RewardedConfigLoader.createController(RuntimeEnvironment.getApplication(), "watchReward",
                new JSONObject("{\"enable\":\"1\",\"preload\":true,\"ads\":[{\"type\":\"DFPRewardedVideo\",\"id\":\"/1/reward\",\"enable\":true},"
                        + "{\"type\":\"DFPRewardedVideo\",\"id\":\"/1/off\",\"enable\":false},"
                        + "{\"type\":\"unknownNetwork\",\"id\":\"x\",\"enable\":true},"
                        + "{\"type\":\"DFPRewardedVideo\",\"id\":\"/2/reward\",\"enable\":true}]}"));
        assertTrue(controller.isLoaded());
        assertTrue(controller.isActive());
        AdNode<RewardedAd> first = controller.getHead();
        assertEquals("/1/reward", first.ad.getId());
        assertEquals("/2/reward", first.next.ad.getId());
        assertEquals(null, first.next.next);

        first.ad.load();
        assertTrue(first.ad.isLoading());
        // App's startup may have queued tasks of its own ahead of the no-fill report.
        while (first.ad.isLoading()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(first.ad.isLoading());
        assertTrue(first.next.ad.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.next.ad.isLoading());
        assertFalse(first.next.ad.isLoaded());
    }
}
