/*
 * Creates an Audience Network native ad through NativeAdFactory's "fb" entry, loads it, and checks
 * that the no fill reaches both the ad's listener and the tracking listener as a LOAD_FAIL event.
 */
package com.torvitec.monetize.v2.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mx.ad.EmptyAdListener;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A network native ad created through its registered factory reports the network's
 * no fill to its placement and tracks the failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookNativeAdTest {

    @Test
    public void noFillIsReportedAndTrackedAsLoadFailure() {
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, Object>> failures = new ArrayList<>();
        // The built manager is discarded; the build is what makes this listener the one that
        // receives tracking events.
        new MxAdManager.Builder().setApplication(app).setTrackingManager(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event, Map<String, Object> data) {
                // Only load failures are kept, so other events the ad may send do not change the
                // counts below.
                if (event == AdEvent.LOAD_FAIL) failures.add(data);
            }

            @Override public void onClickEvent(String event, JSONObject data) { }
            @Override public void onImpressionEvent(String event, JSONObject data) { }
        }).build();
        List<Integer> codes = new ArrayList<>();
        // The factory looked up by type is passed to its own create, along with the unit id
        // "fbUnit" that the tracked event must carry.
        AdView ad = NativeAdFactory.getByType("fb").create(app, NativeAdFactory.getByType("fb"), "fbUnit",
                new JSONObject(), R.layout.native_interstitial_ad, null);
        ad.setListener(new EmptyAdListener<Ad2>() {
            @Override
            public void onAdFailedToLoad(Ad2 source, Ad2 failed, int errorCode) {
                codes.add(errorCode);
            }
        });

        ad.load();
        // One idle is enough: the failure is delivered through the main looper without any
        // background wait.
        shadowOf(Looper.getMainLooper()).idle();

        // Audience Network's no fill (1001) is the placement's code 3
        assertEquals(1, codes.size());
        // The listener gets the placement's code 3, not the network's own 1001.
        assertEquals(3, (int) codes.get(0));
        assertEquals(1, failures.size());
        assertEquals("fbUnit", failures.get(0).get("adUnitId"));
        // The tracking data carries the reason as the string "3", not an integer.
        assertEquals("3", failures.get(0).get("errorReason"));
        assertFalse(ad.isLoaded());
    }
}
