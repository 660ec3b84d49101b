/*
 * Checks GameWebViewClient.shouldOverrideUrlLoading with two URLs. An https link is overridden and
 * opened with an ACTION_VIEW activity started from the view's activity. A javascript: URL is not
 * overridden and starts nothing. BaseApp runs as the test application.
 */
package com.torvitec.h5.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mx.welvilor.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Web links from a game open outside it; the game page itself never navigates away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GameWebViewClientTest {

    @Test
    public void webLinksLeaveTheGameOtherUrlsLoadInPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameWebView webView = new GameWebView(activity);
        GameWebViewClient client = new GameWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://games.test/promo"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://games.test/promo", opened.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "javascript:void(0)"));
        // The earlier getNextStartedActivity consumed the first intent, so null here means the
        // second call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
