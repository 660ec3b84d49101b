/*
 * Drives the home screen end to end under Robolectric, against the TestBackend server. Before each
 * test, openHome waits until the app config and ad config have arrived, clears DeviceRisk's flags,
 * launches HomeActivity through its launch helper and builds the activity that call started. Tests
 * then reach nested fragments through find, click views or call bridge methods, and call settle so
 * that backend replies and posted work land on the main looper before they assert. Choreographer
 * frames stay paused throughout and resume in resumeFrames. The descriptions, creator names and
 * counts asserted are what the backend serves.
 */
package com.mx.welvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.activity.HashtagActivity;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.ad.AdFragment;
import com.mx.welvilor.adapter.FeedPagerAdapter;
import com.mx.welvilor.adapter.FeedPagerAdapter2;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.h5.ClientBridge;
import com.mx.welvilor.h5.H5BridgeJobsTest;
import com.mx.welvilor.h5.H5PageActivity;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.feed.model.FeedItemExtra;
import com.mx.welvilor.module.FeedCard;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.InviteInfo;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.MxAdManager;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The home pager, following with suggestions, the nearby feed of the located city, the invite entry, the watch-to-earn counter, in-feed ads, the discover tab and the language choice, from HomeActivity.launch against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedsJobsTest {
    /**
     * The activity built in openHome; JUnit makes a new test instance for each test, so every test
     * starts from its own freshly launched home.
     */
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // With frames paused, Choreographer callbacks run only when the main looper's clock is
        // advanced, as settle does, so drawing and animation steps happen only where the test lets
        // them.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // As after the launcher's 500 ms: App's v2/config has come, so the home pager has its Nearby tab,
        // and so has the ad config, so the feeds find their in-app video ad placements.
        for (int i = 0; i < 400 && (!AppConfig.isNearbyOpen() || MxAdManager.getInstance().getAdConfig() == null); i++) {
            // At most 400 rounds of 25 ms, about 10 s; the loop stops as soon as Nearby is open
            // and the ad config is set, and on timeout setup goes on anyway, which is why
            // homePagerOpensOnForYouWithNearbyAsConfigured accepts either pager size. Sleeping
            // lets the config requests' threads answer, and idling runs what they posted.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A clean phone: the invite page is refused on a device with risk flags, and Robolectric's has some.
        H5BridgeJobsTest.cleanDevice();
        // cleanDevice has already run, so home and any invite page it opens see a device with no
        // risk flags. Under Robolectric launch only records the Intent; the next line takes it
        // back from the application and builds the activity with setup, which runs create, start
        // and resume.
        HomeActivity.Companion.launch(app, "home", FromStack.empty());
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Gives fragment transactions and the first feed requests time to finish before any test
        // looks at them.
        settle();
    }

    @After
    public void resumeFrames() {
        // Undoes the static pause from openHome, so frames run normally again for whatever runs
        // next.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Each of the 15 rounds sleeps 100 ms of real time, so that background threads can finish
     * requests, then advances the main looper by 100 ms, firing delayed posts and paused frames:
     * about 1.5 s of each in all.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Depth-first search of the fragment tree. A match in this manager wins before its children,
     * children are searched only for added fragments, and null means no match. Callers dereference
     * the result at once, so a missing fragment fails as a NullPointerException.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T found = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void homePagerOpensOnForYouWithNearbyAsConfigured() {
        HomeFragment homeFragment = find(home.getSupportFragmentManager(), HomeFragment.class);
        ViewPager pager = homeFragment.requireView().findViewById(R.id.view_pager);
        boolean nearby = AppConfig.isNearbyOpen();
        // Three pages with Nearby, two without, so the expected count follows whichever config the
        // wait in openHome ended with.
        assertEquals(nearby ? 3 : 2, pager.getAdapter().getCount());
        // The pager starts on the trending position rather than on page 0, and getInTrending
        // agrees with it.
        assertEquals(homeFragment.getTrendingPosition(), pager.getCurrentItem());
        assertTrue(homeFragment.getInTrending());
        // A NearByFragment exists in the tree exactly when the Nearby tab is configured.
        assertEquals(nearby, find(home.getSupportFragmentManager(), NearByFragment.class) != null);
    }

    @Test
    public void followingNobodySuggestsOneVideoOfEachCreator() {
        FollowingFragment following = find(home.getSupportFragmentManager(), FollowingFragment.class);
        // With no one followed, the suggestion area is shown.
        assertEquals(View.VISIBLE, following.requireView().findViewById(R.id.suggest_layout).getVisibility());
        FeedPagerAdapter2 suggestions = following.getSuggestAdapter();
        Set<String> creators = new LinkedHashSet<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // A LinkedHashSet keeps the names in suggestion order for the printed line and drops
            // repeats.
            creators.add(suggestions.getFeedItem(i).publisher.name);
        }
        System.out.println("following suggests: " + creators);
        // Equal sizes mean that no creator appears twice: four suggestions from four creators give
        // a set of four, while one repeated creator would leave three.
        assertEquals(suggestions.getCount(), creators.size());
        // The set of creators doubles as the failure message.
        assertTrue(creators.toString(), creators.size() >= 3);
    }

    @Test
    public void discoverTabShowsBannersAndHashtagCards() throws Exception {
        // The bottom bar's Discover item brings in the discover page, and settle lets its data
        // load.
        home.findViewById(R.id.navDiscover).performClick();
        settle();
        DiscoverFragment discover = find(home.getSupportFragmentManager(), DiscoverFragment.class);
        RecyclerView list = discover.requireView().findViewById(R.id.recycler_view);
        List<String> cards = new ArrayList<>();
        // A FeedCard row is written as its name, a colon and its subtitle, and any other row as
        // its class's simple name, so the banner row reads BannerList.
        for (Object item : ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems()) {
            cards.add(item instanceof FeedCard ? ((FeedCard) item).name + ": " + ((FeedCard) item).subtitle
                    : item.getClass().getSimpleName());
        }
        System.out.println("discover: " + cards);
        // The banner row comes first.
        assertEquals("BannerList", cards.get(0));
        assertTrue(cards.toString(), cards.contains("#dance: Show your moves"));

        // a banner opens its hashtag's page
        list.findViewById(R.id.iv_cover).performClick();
        // findViewById returned the first cover in the list's view tree, which is the banner's.
        // Its click starts HashtagActivity with the hashtag's name, without the leading #, in the
        // hashtag extra.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HashtagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dance", opened.getStringExtra("hashtag"));
    }

    @Test
    public void languageChoiceFromTheDrawerIsSentWithEachRequest() throws Exception {
        // Opens the language dialog from the drawer.
        home.findViewById(R.id.tv_drawer_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks row 1 (null view, id 1), then confirms. The stored value must be the code at the
        // same index of language_codes, so the dialog's rows follow that array's order.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // DeviceParams holds the languages value that goes with each request.
        assertEquals(home.getResources().getStringArray(R.array.language_codes)[1], DeviceParams.getInstance().getLanguages());
    }

    @Test
    public void inviteIconOpensTheConfiguredInvitePage() throws Exception {
        View invite = find(home.getSupportFragmentManager(), HomeFragment.class).requireView().findViewById(R.id.invite_iv);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        // The click records an Intent for H5PageActivity. Building the activity from it loads the
        // backend's invite page into the WebView, which is found through H5BridgeJobsTest.webView.
        H5PageActivity page = Robolectric.buildActivity(H5PageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(TestBackend.url() + "invite", shadowOf(H5BridgeJobsTest.webView(page)).getLastLoadedUrl());
    }

    /** 1.1: the following tab's news mark outlasts the start on For You and clears once the tab has been seen and left. */
    @Test
    public void followingNewsStaysUntilTheTabIsSeen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The state is stored before a second HomeActivity launches, so the new home reads it as
        // it starts; the home built in openHome stays open beside it.
        SharedPrefUtils.putInt(app, "last_following_ntf_state", 1);
        HomeActivity.Companion.launch(app, "home", FromStack.empty());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        // Opening on For You has not cleared the mark.
        assertEquals(1, SharedPrefUtils.getInt(app, "last_following_ntf_state", 0));

        HomeFragment homeFragment = find(again.getSupportFragmentManager(), HomeFragment.class);
        ViewPager pager = homeFragment.requireView().findViewById(R.id.view_pager);
        // The pager moves to Following and back to trending without settling in between; only
        // after the settle does the stored state read 0.
        pager.setCurrentItem(homeFragment.getFollowingPosition());
        pager.setCurrentItem(homeFragment.getTrendingPosition());
        settle();
        assertEquals(0, SharedPrefUtils.getInt(app, "last_following_ntf_state", 0));
    }

    /** An invite saved before home opened is verified and handed to the login sheet, inviter and all. */
    @Test
    public void savedInviteReachesTheLoginSheet() throws Exception {
        // The id of the backend's test user named Asha.
        String asha = TestUsers.idOf("Asha");
        // Installed just now, so this is still the first day.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).firstInstallTime = System.currentTimeMillis();
        InviteInfo saved = new InviteInfo();
        saved.userId = asha;
        saved.userName = "Asha";
        // The invite code is the user id's hashCode written in hex.
        saved.inviteCode = Integer.toHexString(asha.hashCode());
        saved.firstLaunch = true;
        // Saved after home has opened but before inviteEvent, which reads it from SharedPrefUtils
        // under key_invite_info.
        SharedPrefUtils.putString(home, "key_invite_info", saved.toJson());
        HomeFragment homeFragment = find(home.getSupportFragmentManager(), HomeFragment.class);
        FragmentManager sheets = homeFragment.getChildFragmentManager();

        // Called directly, with a null event, to run the same invite handling an event would.
        homeFragment.inviteEvent(null);

        // The login sheet appears asynchronously in HomeFragment's child fragment manager under
        // the tag login, so await polls for it.
        TestUsers.await(() -> sheets.findFragmentByTag("login") != null);
        // The InviteInfo came back through a Bundle as a Parcelable, so its fields are compared,
        // not its identity.
        InviteInfo shown = sheets.findFragmentByTag("login").requireArguments().getParcelable("invite_info");
        assertEquals(saved.inviteCode, shown.inviteCode);
        assertEquals("Asha", shown.userName);
    }

    /**
     * 2.13: the trending feed's in-app video ad, the backend's house ad, is an ad page at the placement's
     * start (the third page) between the feed's own videos, and plays as the page is reached.
     */
    @Test
    public void trendingFeedShowsItsInFeedAdPage() throws Exception {
        TrendingFragment trending = find(home.getSupportFragmentManager(), TrendingFragment.class);
        ViewPager feed = trending.requireView().findViewById(R.id.view_pager);
        FeedPagerAdapter adapter = (FeedPagerAdapter) feed.getAdapter();
        // Up to 20 settles, about 30 s in all, until the adapter holds at least three items and
        // the one at index 2 is a FeedItemExtra; the ad item can arrive after the first settle.
        for (int i = 0; i < 20 && !(adapter.getCount() > 2 && adapter.getItems().get(2) instanceof FeedItemExtra); i++) {
            settle();
        }
        List<FeedItem> items = adapter.getItems();
        assertTrue(items.get(2) instanceof FeedItemExtra);
        // The ad item carries the description of the backend's house ad.
        assertEquals("Sunrise dance #dance", items.get(2).desc);
        // Indexes 1 and 3 are ordinary videos, so the ad stands alone at index 2.
        assertFalse(items.get(1) instanceof FeedItemExtra || items.get(3) instanceof FeedItemExtra);

        // Paging to index 2 should make the AdFragment the visible and resumed page; both are
        // checked after the settle.
        feed.setCurrentItem(2);
        settle();
        AdFragment page = find(trending.getChildFragmentManager(), AdFragment.class);
        assertTrue(page.getUserVisibleHint() && page.isResumed());
        // The native-ad tag view is shown on the ad page.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.id_mxad_native_ad_tag).getVisibility());
        // its player renders the ad's first frame, which lifts the page's black mask
        View mask = page.requireView().findViewById(R.id.v_black_mask);
        // Rendering the first frame can take more than one settle; up to 20 are allowed before the
        // mask must be GONE.
        for (int i = 0; i < 20 && mask.getVisibility() != View.GONE; i++) {
            settle();
        }
        assertEquals(View.GONE, mask.getVisibility());
    }

    /** An H5 page opened over home, and the bridge its script calls. */
    private ClientBridge openH5Page() throws Exception {
        // Each call starts and builds a new H5PageActivity over home, so the returned bridge
        // belongs to a fresh page.
        H5PageActivity.start(home, TestBackend.url() + "invite", "Watch to earn", FromStack.empty());
        H5PageActivity page = Robolectric.buildActivity(H5PageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The bridge is the object the activity registered with its WebView under the name
        // clientBridge.
        return (ClientBridge) shadowOf(H5BridgeJobsTest.webView(page)).getJavascriptInterface("clientBridge");
    }

    @Test
    public void aNewUsersTrendingViewsEarnTheWatchReward() throws Exception {
        // A newly signed-in user has no watch count yet.
        TestUsers.signInNew();
        ClientBridge bridge = openH5Page();
        // The bridge answers with the strings true and false, not with booleans.
        assertEquals("false", bridge.watchedReward());
        // watchToEarn starts home again and resets the watch count, as H5BridgeJobsTest checks;
        // settle lets that run.
        bridge.watchToEarn();
        settle();

        // The trending feed of the home built in openHome.
        ViewPager feed = find(home.getSupportFragmentManager(), TrendingFragment.class).requireView().findViewById(R.id.view_pager);
        // the count is stored at the view after the award's number (5) of distinct videos
        for (int i = 1; i <= 6; i++) {
            // Each page change, followed by a settle, gives a view time to be counted; six pages
            // are visited against the award number of five.
            feed.setCurrentItem(i);
            settle();
        }
        // A new page reads the stored count afresh.
        assertEquals("true", openH5Page().watchedReward());
    }

    /** The platform's geocoder (a network service on a device): names the place of any fix. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same single Address for any coordinates and ignores maxResults. Only the
            // sub-admin area is set, and that is the name the nearby page shows.
            Address place = new Address(Locale.ENGLISH);
            place.setSubAdminArea("Mumbai Suburban");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void nearbyAsksForLocationAndShowsTheVideosOfItsCity() throws Exception {
        // The device's last fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Coordinates handed to the shadow location manager as the device's last known location.
        here.setLatitude(19.1);
        here.setLongitude(72.9);
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(here);

        HomeFragment homeFragment = find(home.getSupportFragmentManager(), HomeFragment.class);
        ((ViewPager) homeFragment.requireView().findViewById(R.id.view_pager)).setCurrentItem(homeFragment.getNearbyPosition());
        // Selecting the Nearby page makes it ask for location permission; settle lets the request
        // reach the activity, whose shadow records it.
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The shadow application grants the permissions first, so later checks pass. The result
        // then goes to the activity as the system dialog would deliver it, with GRANTED in both
        // slots of the results array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // x-city picks the city's videos, x-coordinate gives each its distance.
        List<String> expected = Arrays.asList("Sunrise dance #dance 4.7km", "Street food tour #food 4.7km",
                "Dumplings at home #food 4.7km", "Hill station trip #travel 4.7km");
        View page = find(home.getSupportFragmentManager(), NearByFragment.class).requireView();
        List<String> shown = new ArrayList<>();
        // Up to 200 rounds, each advancing the main looper by 100 ms and sleeping 50 ms, rebuild
        // the list from FeedItem rows only until it equals the expected list or time runs out; the
        // assertions below then report what was shown.
        for (int i = 0; i < 200 && !shown.equals(expected); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            shown.clear();
            for (Object item : ((MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.nearby_recycler_view)).getAdapter()).getItems()) {
                if (item instanceof FeedItem) shown.add(((FeedItem) item).desc + " " + ((FeedItem) item).getLocationDistance() + "km");
            }
        }
        // The place name comes from PlaceGeocoder.
        assertEquals("Mumbai Suburban", ((TextView) page.findViewById(R.id.location_tv)).getText().toString());
        // All four items sit at 4.7 km, so this checks the city's videos and their order.
        assertEquals(expected, shown);
    }
}
