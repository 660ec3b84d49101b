/*
 * Exercises the core data and network jobs against TestBackend, several of them started by App's
 * startup: config fetch, profile refresh, 401 handling, view-count batching, connectivity events,
 * install referrer parsing, feed paging and answer signature checks. Preferences, the UserManager
 * session and the default EventBus are shared by the process, so tests clear the keys they read
 * first and restore flags they change. Asynchronous results are polled with TestUsers.await, and
 * main-looper work such as broadcast receivers and service binding is run with
 * shadowOf(mainLooper).idle().
 */
package com.mx.welvilor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.mx.welvilor.App;
import com.mx.welvilor.activity.SplashActivity;
import com.mx.welvilor.fcm.InstallReferrerHelper;
import com.mx.welvilor.module.FeedList;
import com.mx.welvilor.network.NetworkEvent;
import com.mx.welvilor.network.NetworkMonitor;
import com.mx.welvilor.utils.ApiUrls;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.UserUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The data and network jobs of the app core as App's startup joins them, against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /** 13.9: App's startup fetches v2/config and AppConfig keeps (and persists) the server's answer. */
    @Test
    public void startupFetchesRemoteConfig() throws Exception {
        // The backend's config embeds its own base URL, so the fetched download URL must be base +
        // "download".
        String base = TestBackend.url();
        Context app = App.getApp();
        // The settings outlive a test, so the answer this start fetches is told apart by removing the last one.
        SharedPrefUtils.remove(app, "key_app_config");
        // Waits for startup's fetch to write the key again; a value left from an earlier start is
        // already gone.
        TestUsers.await(() -> SharedPrefUtils.getString(app, "key_app_config") != null);

        assertTrue(SharedPrefUtils.getString(app, "key_app_config").contains(base + "download"));
        assertEquals(base + "download", AppConfig.getAppDownloadUrl());
    }

    /** 3.9: the refresh reads the signed-in user's profile from the backend into the stored user. */
    @Test
    public void ownUserInfoIsRefreshed() throws Exception {
        // A fresh user per test keeps the rename and session changes from reaching other tests.
        UserInfo user = TestUsers.signInNew();
        // Appending the id makes the name unique, so it can only have come from this edit.
        String name = "Renamed " + user.getId();
        // Edits the profile directly on the backend with the device params, bypassing the local
        // copy; the response is closed to release the connection.
        HttpClient.syncPost(TestBackend.url() + "v2/user/edit", new JSONObject().put("username", name).toString(),
                DeviceParams.getInstance().getParams()).close();

        AtomicReference<UserInfo> refreshed = new AtomicReference<>();
        // The refresh runs asynchronously; only onSuccess fills the reference the await polls.
        UserUtils.refreshUserInfo(new UserUtils.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo info) {
                refreshed.set(info);
            }

            @Override
            public void onFailure() {
            }
        });
        TestUsers.await(() -> refreshed.get() != null);

        assertEquals(name, refreshed.get().getName());
        assertEquals(name, UserManager.getUserInfo().getName());
        // The refresh must replace the profile fields while keeping the session token of the
        // stored user.
        assertEquals(user.getToken(), UserManager.getUserInfo().getToken());
    }

    /** 0.2: a request the backend answers with 401 logs the user out and opens the splash screen. */
    @Test
    public void unauthorizedAnswerLogsOutToSplash() throws Exception {
        UserInfo user = TestUsers.signInNew();
        // Rewrites only the local copy of the session with a token the backend rejects; commit()
        // writes synchronously, so the next request already carries it.
        App.getApp().getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit()
                .putString("user_info", user.toJson().replace(user.getToken(), "expired-session")).commit();
        assertTrue(UserManager.isLogin());

        // Any authenticated request serves here; the 401 handling, not the endpoint, is under
        // test.
        HttpClient.syncGet(ApiUrls.PUBLISHER_URL + "?id=" + user.getId(), null, DeviceParams.getInstance().getParams()).close();
        TestUsers.await(() -> !UserManager.isLogin());

        assertFalse(UserManager.isLogin());
        // The splash is started from the application context, which needs NEW_TASK; CLEAR_TASK
        // drops the old back stack. The mask ignores any other flags.
        Intent splash = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** 2.6: viewed ids are batched and a full batch reaches the backend's view counts. */
    @Test
    public void viewedIdsReachTheBackend() throws Exception {
        TestUsers.signInNew();
        String video = firstVideoOf("Omar");
        // The count before the update, compared later for an increase of exactly one.
        long before = TestUsers.get("v1/feed?id=" + video).getLong("view_count");

        // One update for the real video plus 29 for unknown ids makes 30, filling the batch so it
        // is sent; nanoTime keeps the unknown ids distinct.
        ViewCountManager.INSTANCE.updateCount(video, "view", 1, new BaseResultHandler<>());
        for (int i = 0; i < 29; i++) {
            ViewCountManager.INSTANCE.updateCount("gone" + System.nanoTime(), "view", 1, new BaseResultHandler<>());
        }

        TestUsers.await(() -> viewsOf(video) > before);
        // Awaiting any increase, then asserting exactly one more (e.g. 5 to 6), shows the id was
        // counted once.
        assertEquals(before + 1, viewsOf(video));
    }

    /** 13.10: a connectivity change App's monitor sees goes out as a NetworkEvent; the data saver flag joins every request. */
    @Test
    public void networkChangeIsPostedAndDataSaverFlagsRequests() {
        Context app = App.getApp();
        // The state before the change, expected back as the event's previous value.
        Pair<Integer, Boolean> connected = NetworkMonitor.getNetworkState(app);
        List<NetworkEvent> events = new ArrayList<>();
        Object subscriber = new NetworkSubscriber(events);
        EventBus.getDefault().register(subscriber);
        try {
            // A disconnected Wi-Fi network becomes the active one; the broadcast tells App's
            // monitor, and idle() runs its receiver.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            false, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, events.size());
        assertEquals(connected, events.get(0).previous);
        // A disconnected network is reported as type -1, not connected.
        assertEquals(Pair.create(-1, false), events.get(0).current);

        // Saved first so the finally block can put back the flag other tests expect.
        boolean saving = DeviceParams.getInstance().isDataSave();
        try {
            SharedPrefUtils.putBoolean(app, "data_save", true);
            // The data saver flag goes out as "1" under dataSaveKey in the device params every
            // request sends.
            assertEquals("1", DeviceParams.getInstance().getParams().get(EncryptionModes.dataSaveKey()));
        } finally {
            SharedPrefUtils.putBoolean(app, "data_save", saving);
        }
    }

    /** 6.3: the Play library's referrer lands in the utm settings the event logger reads. */
    @Test
    public void playInstallReferrerIsSaved() {
        Context app = App.getApp();
        forgetReferrer(app);
        // Registers the store package, its referrer service and intent filter, and the binder
        // returned on bind, so the referrer library can bind to it under Robolectric.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", "utm_source=play&utm_medium=organic&utm_campaign=launch%20week");
                        return answer;
                    }
                });

        InstallReferrerHelper.INSTANCE.start(app);
        // Runs the queued binding and result callbacks on the main looper before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("play", SharedPrefUtils.getString(app, "key_utm_source", null));
        assertEquals("organic", SharedPrefUtils.getString(app, "key_utm_medium", null));
        assertEquals("launch week", SharedPrefUtils.getString(app, "key_utm_campaign", null));
    }

    /** 6.3: the legacy INSTALL_REFERRER broadcast reaches the manifest's receiver; media_source and c stand in. */
    @Test
    public void broadcastInstallReferrerIsSaved() {
        Context app = App.getApp();
        forgetReferrer(app);
        // The whole referrer is URL-encoded once (%3D is '=', %26 is '&'); media_source is saved
        // as the source and c as the campaign.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "media_source%3Dads%26utm_medium%3Dcpc%26c%3Dspring"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ads", SharedPrefUtils.getString(app, "key_utm_source", null));
        assertEquals("cpc", SharedPrefUtils.getString(app, "key_utm_medium", null));
        assertEquals("spring", SharedPrefUtils.getString(app, "key_utm_campaign", null));
        // The save also records when the referrer arrived.
        assertTrue(SharedPrefUtils.getPreferences(app).getLong("key_last_install_referrer_time", 0) > 0);
    }

    /** FeedLoader paging: the token it holds goes out, the answer's next replaces it, and an empty one ends paging. */
    @Test
    public void feedLoaderPagesByNextToken() throws Exception {
        TestUsers.signInNew();
        String owner = TestUsers.idOf("Asha");
        FeedLoader loader = new FeedLoader(owner, 21, "1");
        List<FeedList> pages = new ArrayList<>();
        BaseResultHandler<FeedList> collect = new BaseResultHandler<FeedList>() {
            @Override
            public void onSuccess(FeedList list) {
                pages.add(list);
            }
        };

        // true asks for the next page with the held token; the first page has one feed and an
        // empty next, so paging ends.
        loader.onResult(true, collect);
        TestUsers.await(() -> pages.size() == 1);
        assertEquals(1, pages.get(0).feeds.size());
        assertFalse(loader.hasMore());

        // Once paging has ended, a further next-page request delivers null at once, with no
        // network call and no await.
        loader.onResult(true, collect);
        assertEquals(2, pages.size());
        assertNull(pages.get(1));

        // With false the loader requests again; this answer holds two feeds, the second being the
        // one the first page returned.
        loader.onResult(false, collect);
        TestUsers.await(() -> pages.size() == 3);
        assertEquals(2, pages.get(2).feeds.size());
        assertEquals(pages.get(0).feeds.get(0).id, pages.get(2).feeds.get(1).id);
    }

    /** A signed answer whose signature doesn't match reaches the caller as the 555 fake response, never as data. */
    @Test
    public void unverifiedAnswerBecomesFakeResponse() throws Exception {
        // A local server on a free port (port 0) that answers like the backend but with a
        // signature that can't match the body.
        HttpServer forger = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forger.createContext("/", exchange -> {
            byte[] body = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Marks the answer as signed so the client verifies it against the forged signature
            // header.
            exchange.getResponseHeaders().add(EncryptionModes.encryptionModeKey(), "1");
            exchange.getResponseHeaders().add(EncryptionModes.signatureKey(), "forged");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        forger.start();
        List<Object> results = new ArrayList<>();
        try {
            // Both callbacks add to the same list, so the assertion below also shows onSuccess
            // never ran.
            HttpClient.getAsync("http://127.0.0.1:" + forger.getAddress().getPort() + "/v2/config", String.class,
                    new BaseResultHandler<String>() {
                        @Override
                        public void onSuccess(String data) {
                            results.add(data);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            results.add(code + " " + msg);
                        }
                    });
            TestUsers.await(() -> !results.isEmpty());
        } finally {
            forger.stop(0);
        }
        // Exactly one result: the error 555 "Fake Server" instead of the body.
        assertEquals(java.util.Collections.singletonList("555 Fake Server"), results);
    }

    /** The settings outlive a test: a referrer saved before would be kept for 90 days. */
    private static void forgetReferrer(Context app) {
        // commit() removes the keys synchronously, before the referrer under test is saved.
        SharedPrefUtils.getPreferences(app).edit().remove("key_utm_source").remove("key_utm_medium")
                .remove("key_utm_campaign").remove("key_last_install_referrer_time").commit();
    }

    private static String firstVideoOf(String name) throws Exception {
        // The id of the first feed on the named publisher's first page of 15.
        return TestUsers.get("v1/publisher/feeds?id=" + TestUsers.idOf(name) + "&next=&size=15")
                .getJSONArray("feeds").getJSONObject(0).getString("id");
    }

    /**
     * Wraps the checked exception so the lookup can be used inside await's lambda.
     */
    private static long viewsOf(String video) {
        try {
            return TestUsers.get("v1/feed?id=" + video).getLong("view_count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Collects NetworkEvents from the default bus into the list the test passed in.
     */
    public static class NetworkSubscriber {
        private final List<NetworkEvent> events;

        NetworkSubscriber(List<NetworkEvent> events) {
            this.events = events;
        }

        @Subscribe
        public void onEvent(NetworkEvent event) {
            // Runs on the posting thread, so a failed assertion fails inside the broadcast
            // handling.
            assertNotNull(event.current);
            events.add(event);
        }
    }
}
