package com.mx.welvilor.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.CommonResource;
import com.mx.welvilor.utils.BeanClickRouter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The video detail screen as a feed tap opens it (BeanClickRouter on an r_shortv resource), on
 * the stand-in backend's videos, with the helpers its tests share.
 */
public final class DetailScreen {
    /** Seeded videos of the stand-in backend. */
    public static final String ASHA_DANCE = "v1008";
    public static final String ASHA_FOOD = "v1009";
    public static final String RAVI_FORT = "v1010";
    public static final String MEI_DUMPLINGS = "v1012";
    /** A seeded login (its phone number is the token). */
    public static final String OMAR = "+914444444444";

    public final FragmentActivity host;
    public final ActivityController<DetailActivity> controller;
    public final DetailActivity activity;

    /**
     * The screen a test left open. The player manager is one per process and would keep its pages
     * playing into the next test: their players, restarting as they take the load slots from each
     * other, would keep the main looper busy for ever. The next open closes it first.
     */
    private static DetailScreen shown;

    private DetailScreen(FragmentActivity host, ActivityController<DetailActivity> controller) {
        this.host = host;
        this.controller = controller;
        this.activity = controller.get();
        shown = this;
    }

    public static void closeShown() {
        if (shown != null && !shown.activity.isDestroyed()) {
            shown.controller.pause().stop().destroy();
        }
        shown = null;
    }

    /** Opens the detail screen on one video and waits until its page shows it. */
    public static DetailScreen open(String videoId) {
        // the music disc rotates for ever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonResource resource = new CommonResource();
        resource.type = "r_shortv";
        resource.id = videoId;
        BeanClickRouter.INSTANCE.routeResource(host, resource, FromStack.empty());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        DetailScreen screen = new DetailScreen(host, Robolectric.buildActivity(DetailActivity.class, intent).setup());
        screen.await(() -> screen.page() != null && screen.page().getView() != null
                && ((android.widget.TextView) screen.view(com.next.innovation.takatak.lite.R.id.detail_desc)).length() > 0);
        return screen;
    }

    /**
     * Opens the detail screen as a feed list's click does (DetailActivity.startWithFeed): on a page
     * of the backend's feed at path (with these query fields), at the position, from the feed type.
     */
    public static DetailScreen openFeed(String path, JSONObject query, int position, int fromType) throws Exception {
        ShadowChoreographer.setPaused(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String body = HttpClient.syncGet(TestBackend.url() + path, query.toString(),
                com.mx.welvilor.api.DeviceParams.getInstance().getParams()).body().string();
        com.mx.welvilor.module.FeedList list = new com.google.gson.Gson().fromJson(body, com.mx.welvilor.module.FeedList.class);
        DetailActivity.startWithFeed(host, new java.util.ArrayList<>(list.feeds), com.mx.welvilor.detail.DetailParams.newBuilder()
                .setPosition(position).setFromType(fromType).build(), 0, FromStack.empty());
        Intent intent = shadowOf(host).getNextStartedActivity();
        DetailScreen screen = new DetailScreen(host, Robolectric.buildActivity(DetailActivity.class, intent).setup());
        screen.await(() -> screen.page() != null && screen.page().getView() != null
                && ((android.widget.TextView) screen.view(com.next.innovation.takatak.lite.R.id.detail_desc)).length() > 0);
        return screen;
    }

    /** Runs the main thread until the condition holds (network answers come back on it). */
    public void await(BooleanSupplier condition) {
        awaitOn(condition);
    }


    public static void awaitOn(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The detail page of the current video. */
    public DetailFragment page() {
        return find(activity.getSupportFragmentManager().getFragments());
    }

    private static DetailFragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof DetailFragment && f.isResumed() && f.getUserVisibleHint()) {
                return (DetailFragment) f;
            }
            DetailFragment inner = find(f.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public <T extends View> T view(int id) {
        return page().getView().findViewById(id);
    }

    /** Clicks a view of the page, past the click throttle. */
    public void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the share sheet and picks the action with this id, as its row's click does. */
    public com.mx.welvilor.action.ActionSheetFragment action(int actionId) {
        click(com.next.innovation.takatak.lite.R.id.detail_share);
        com.mx.welvilor.action.ActionSheetFragment sheet = (com.mx.welvilor.action.ActionSheetFragment)
                page().getChildFragmentManager().findFragmentByTag("actionDialog");
        assertNotNull(sheet);
        for (String row : new String[]{"primary", "secondary"}) {
            java.util.ArrayList<com.mx.welvilor.action.ActionItem> items = sheet.requireArguments().getParcelableArrayList(row);
            for (com.mx.welvilor.action.ActionItem item : items == null ? new java.util.ArrayList<com.mx.welvilor.action.ActionItem>() : items) {
                if (item.getActionId() == actionId) {
                    sheet.onActionClick(item);
                    shadowOf(Looper.getMainLooper()).idle();
                    return sheet;
                }
            }
        }
        throw new AssertionError("no action " + actionId);
    }

    /** The video as the backend holds it now, seen by the logged-in user. */
    public static JSONObject video(String id) throws Exception {
        String body = HttpClient.syncGet(TestBackend.url() + "v1/feed", new JSONObject().put("id", id).toString(),
                com.mx.welvilor.api.DeviceParams.getInstance().getParams()).body().string();
        return new JSONObject(body);
    }
}
