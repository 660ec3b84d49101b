package com.mx.welvilor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.mx.welvilor.activity.SplashActivity;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.fcm.MXFirebaseMessagingServiceListener;
import com.torvitec.monetize.MxAdManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad jobs as App's startup sets them up: App.initAds builds the ad SDK against the ad
 * config of the server named by the selected_server setting (a config with no startup ad).
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /** 14.1: App's startup applies the ad config of the selected server, with its house-ad server. */
    @Test
    public void appStartAppliesTheAdConfigOfTheSelectedServer() throws Exception {
        String server = TestBackend.url();

        waitFor(() -> MxAdManager.getInstance().getAdConfig() != null
                && (server + "ad/").equals(MxAdManager.getInstance().getAdConfig().optString("MxAdServerURL")));
    }

    /**
     * 14.2: the splash loads the startup ad once the ad SDK is ready, and a silent push loads it
     * again; with none configured each load counts as a failed start, and two reach the limit.
     */
    @Test
    public void splashAndSilentPushLoadTheStartupAd() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MxAdManager.getInstance().getAdConfig() != null);
        int[] limits = {0};
        AdRetryController.INSTANCE.register(new AdRetryListener() {
            @Override
            public void onRetryLimit() {
                limits[0]++;
            }

            @Override
            public void onCooldownEnd() {
            }
        });
        MXFirebaseMessagingServiceListener service = Robolectric.setupService(MXFirebaseMessagingServiceListener.class);
        service.onMessageReceived(push("silentMXTopViewAd"));
        assertEquals(0, limits[0]);

        service.onMessageReceived(push("silentMXStartupAd"));
        assertEquals(1, limits[0]);
    }

    private static RemoteMessage push(String flag) {
        Bundle data = new Bundle();
        data.putString(flag, "1");
        return new RemoteMessage(data);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
