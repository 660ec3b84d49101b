/*
 * The test launches the splash screen with frames paused and pumps the main looper until the ad
 * SDK has a config. It then advances the clock past the splash delay and checks that the splash
 * finishes and starts HomeActivity. HomeActivity is built from that same intent and given two
 * simulated seconds to load. print walks its fragment tree to check the tabs, and trendingItems
 * reaches the trending pager's adapter to check the feed order. The @After hook unpauses the
 * choreographer, whose paused flag is static.
 */
package com.mx.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.adapter.FeedPagerAdapter;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.feed.model.FeedItemExtra;
import com.mx.welvilor.fragment.TrendingFragment;
import com.mx.welvilor.module.FeedItem;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.MxAdManager;
import com.mx.welvilor.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start (README, "Starting the program"): App, then the launcher SplashActivity,
 * which opens HomeActivity; prints the screens and fragments that come up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashOpensHomeWithItsTabs() throws Exception {
        // Frames come only as the clock is advanced, so the feed's looping animations end each idle.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // As on a device, the ad config (with the feeds' in-app video ads) comes in the splash's 500 ms.
        for (int i = 0; i < 400 && MxAdManager.getInstance().getAdConfig() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The paused clock moves only when told, so 600 ms is needed to pass the splash's 500 ms
        // delay and run its start of HomeActivity.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // getNextStartedActivity returns null if nothing was started, which makes the checks below
        // fail.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("start: " + App.class.getSimpleName() + " -> " + splash.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());

        // Building from the captured intent hands HomeActivity whatever extras the splash put on
        // it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity home = controller.get();
        // Twenty rounds of 100 ms of real sleep plus 100 ms of looper time give two simulated
        // seconds, so the network answers from background threads can land.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StringBuilder shown = new StringBuilder();
        print(home.getSupportFragmentManager(), "  ", shown);
        System.out.println("home shows:\n" + shown);
        // The printed tree is the failure message. The nearby tab must appear exactly when
        // AppConfig says nearby is open, which is why two booleans are compared.
        assertTrue(shown.toString(), shown.indexOf("MainFragment") >= 0 && shown.indexOf("HomeFragment") >= 0
                && shown.indexOf("FollowingFragment") >= 0 && shown.indexOf("TrendingFragment") >= 0
                && (shown.indexOf("NearByFragment") >= 0) == AppConfig.isNearbyOpen());

        // The trending page's feed, as the backend ranks its seeded videos (views and likes), with its
        // in-app video ad page.
        List<String> trending = new ArrayList<>();
        for (FeedItem item : trendingItems(home.getSupportFragmentManager())) {
            // Ad pages are FeedItemExtra, so the " (ad)" tag keeps them apart from videos that
            // share a description.
            trending.add(item instanceof FeedItemExtra ? item.desc + " (ad)" : item.desc);
        }
        System.out.println("trending feed: " + trending);
        assertEquals("Beach sunset #travel", trending.get(0));
        assertTrue(trending.toString(), trending.contains("Sunrise dance #dance"));

        // Closing home destroys its screens without an error.
        home.finish();
        // finish() comes first, so the destroy that follows is of a finishing activity, as when a
        // user closes it.
        controller.pause().stop().destroy();
        assertTrue(home.isDestroyed());
    }

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * This is a depth-first search that returns the items of the first TrendingFragment found. It
     * descends only into added fragments and returns null when none exists. requireView throws if
     * the fragment has no view.
     */
    private static List<FeedItem> trendingItems(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof TrendingFragment) {
                ViewPager pager = fragment.requireView().findViewById(R.id.view_pager);
                return ((FeedPagerAdapter) pager.getAdapter()).getItems();
            }
            // A null from one subtree means the search carries on with the next sibling.
            List<FeedItem> items = fragment.isAdded() ? trendingItems(fragment.getChildFragmentManager()) : null;
            if (items != null) return items;
        }
        return null;
    }

    /**
     * Each level adds two spaces of indent: "  MainFragment" puts its children at "
     * HomeFragment". A fragment that is not visible gets " (hidden)".
     */
    private static void print(FragmentManager manager, String indent, StringBuilder out) {
        for (Fragment fragment : manager.getFragments()) {
            out.append(indent).append(fragment.getClass().getSimpleName()).append(fragment.isVisible() ? "" : " (hidden)").append('\n');
            if (fragment.isAdded()) print(fragment.getChildFragmentManager(), indent + "  ", out);
        }
    }
}
