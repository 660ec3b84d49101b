/*
 * Feeds custom-scheme links to WebLinksRouterActivity the way the app's callers do. launch builds
 * the intent, Robolectric builds the router from it, and the test collects every activity the
 * router then starts. Each link is expected to finish the router and leave a stack of screens:
 * home at the bottom for page links, or an implicit ACTION_VIEW for outer links. The pending
 * deep-link id kept on the router's companion is checked and then cleared, because it is shared
 * state that later tests would otherwise see.
 */
package com.mx.welvilor.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mx.welvilor.activity.HashtagActivity;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.activity.MusicActivity;
import com.mx.welvilor.activity.PublisherActivity;
import com.mx.welvilor.h5.H5PageActivity;
import com.mx.welvilor.message.LikeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Deep and web links, opened through WebLinksRouterActivity.launch as the program's callers open them. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {

    private static WebLinksRouterActivity router(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records launch's startActivity call instead of running it.
        // getNextStartedActivity takes that intent back, so the router is built with exactly what
        // a caller would send.
        WebLinksRouterActivity.launch(app, link, null);
        // setup() runs create, start and resume, so the router has handled the link before this
        // returns.
        return Robolectric.buildActivity(WebLinksRouterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The screens a link opens, bottom of the back stack first. */
    private static List<Intent> open(String link) {
        WebLinksRouterActivity activity = router(link);
        // The link text is the failure message, naming the link that left the router unfinished.
        assertTrue(link, activity.isFinishing());
        ShadowActivity router = shadowOf(activity);
        List<Intent> started = new ArrayList<>();
        for (Intent next = router.getNextStartedActivity(); next != null; next = router.getNextStartedActivity()) {
            // Robolectric returns the most recently started intent first. Inserting each one at
            // index 0 restores start order, so the first screen started, the bottom of the stack,
            // ends up at index 0.
            started.add(0, next);
        }
        return started;
    }

    private static String screens(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            // An intent without a component, such as the outer link's ACTION_VIEW, is named by its
            // data instead, so failure messages still list every intent.
            names.add(intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName());
        }
        return names.toString();
    }

    @Test
    public void homeAndDetailLinksOpenTheirTab() {
        Intent home = open("videoapp://app.example/home?tab=discover").get(0);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The link's tab query parameter arrives as the key_tab extra.
        assertEquals("discover", home.getStringExtra("key_tab"));

        home = open("videoapp://app.example/page/detail?id=v7&type=video").get(0);
        // A detail link opens home on its home tab and stores the video id as the pending deep
        // link; it opens no detail screen of its own.
        assertEquals("home", home.getStringExtra("key_tab"));
        assertEquals("v7", WebLinksRouterActivity.Companion.getPendingDeepLink());
        WebLinksRouterActivity.Companion.setPendingDeepLink(null);

        // An AppsFlyer-resolved link is read from the link it was given, with the extra parameters.
        WebLinksRouterActivity router = router("videoapp://app.example/unknown");
        Map<String, String> params = new HashMap<>();
        params.put("af_dp", "videoapp://app.example/home?tab=me");
        // Calling onLinkParseSuccess directly hands the router a resolved parameter map. Its af_dp
        // entry is routed as if it were the link itself, opening home on the me tab.
        router.onLinkParseSuccess(params);
        assertEquals("me", shadowOf(router).getNextStartedActivity().getStringExtra("key_tab"));
    }

    @Test
    public void pageLinksOpenTheirScreenOverHome() {
        List<Intent> hashtag = open("videoapp://app.example/page/hashtag?id=dance");
        // If the second screen is wrong, screens(...) in the message lists the whole stack. Index
        // 1 is the page and index 0 is home beneath it.
        assertEquals(screens(hashtag), HashtagActivity.class.getName(), hashtag.get(1).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), hashtag.get(0).getComponent().getClassName());
        // Each page type passes its id under its own extra key: hashtag, id or publisher_id.
        assertEquals("dance", hashtag.get(1).getStringExtra("hashtag"));

        List<Intent> music = open("videoapp://app.example/page/music?id=m3");
        assertEquals(screens(music), MusicActivity.class.getName(), music.get(1).getComponent().getClassName());
        assertEquals("m3", music.get(1).getStringExtra("id"));

        List<Intent> publisher = open("videoapp://app.example/page/publisher?id=u1000");
        assertEquals(screens(publisher), PublisherActivity.class.getName(), publisher.get(1).getComponent().getClassName());
        assertEquals("u1000", publisher.get(1).getStringExtra("publisher_id"));

        // Only the screen the msg link opens is checked here; its name, type and url parameters
        // are not.
        List<Intent> message = open("videoapp://app.example/msg?name=Likes&type=17001&url=like");
        assertEquals(screens(message), LikeListActivity.class.getName(), message.get(1).getComponent().getClassName());

        // Without its id a page link falls back to home.
        assertEquals(HomeActivity.class.getName(), open("videoapp://app.example/page/music").get(0).getComponent().getClassName());
    }

    @Test
    public void innerAndOuterLinksOpenTheirUrl() {
        // The url parameter is percent-encoded in the link and is expected to arrive decoded as
        // the intent data.
        List<Intent> inner = open("videoapp://app.example/page/link/inner?url=https%3A%2F%2Fh5.example%2Fevent&title=Event");
        // The H5 page is taken from the end of the list, the top of the stack, so the test does
        // not depend on how many screens sit below it.
        Intent page = inner.get(inner.size() - 1);
        assertEquals(screens(inner), H5PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/event", page.getDataString());
        assertEquals("Event", page.getStringExtra("title"));

        Intent outer = open("videoapp://app.example/page/link/outer?url=https%3A%2F%2Fshop.example%2Fa").get(0);
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        // With no component, the outer link goes to whatever app on the device handles that url,
        // not to a screen of this app.
        assertNull(outer.getComponent());
        assertEquals("https://shop.example/a", outer.getDataString());
    }
}
