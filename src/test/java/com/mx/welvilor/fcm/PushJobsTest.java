/*
 * Exercises the messaging service through its message and token callbacks, and the push settings
 * reached from Settings. The first test counts retry-limit calls from the ad retry controller
 * while startup-ad pushes arrive, then reads back the stored token. The second test creates a
 * notification channel, opens the channel list through the intent Settings starts, turns that
 * channel's switch off, and asks the backend which channels are unsubscribed.
 */
package com.mx.welvilor.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.mx.welvilor.activity.SettingsActivity;
import com.mx.welvilor.ad.AdRetryController;
import com.mx.welvilor.ad.AdRetryListener;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.message.MessageJobsTest;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.next.innovation.takatak.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push received by the app's Firebase messaging service, and a push channel
 * switched off in the push settings opened from Settings, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void silentStartupAdPushPreloadsTheStartupAdAndANewTokenIsKept() throws Exception {
        // A one-element array, so the anonymous listener can increment a count the test reads.
        int[] failedLoads = {0};
        // The controller is a shared singleton, so resetting it drops what earlier tests left
        // behind and counting starts from zero.
        AdRetryController.INSTANCE.reset();
        AdRetryController.INSTANCE.register(new AdRetryListener() {
            @Override public void onRetryLimit() { failedLoads[0]++; }
            @Override public void onCooldownEnd() { }
        });
        MXFirebaseMessagingServiceListener service = Robolectric.buildService(MXFirebaseMessagingServiceListener.class).create().get();

        // the stand-in backend's ad configuration has no startup ad: each preload fails, and the
        // second failure reaches the retry limit
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("silentMXStartupAd", "0").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("silentMXStartupAd", "1").build());
        MessageJobsTest.idle();
        // After the "0" push and one "1" push, the limit hasn't been reached, so the counter still
        // reads 0.
        assertEquals(0, failedLoads[0]);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("silentMXStartupAd", "1").build());
        // The failing load finishes later, so the test waits until the counter moves instead of
        // idling once; it must then be exactly 1.
        MessageJobsTest.idleUntil(() -> failedLoads[0] > 0);
        assertEquals(1, failedLoads[0]);

        service.onNewToken("fcm-token-1");
        // The token is kept in shared preferences under "fcm_pt".
        assertEquals("fcm-token-1", SharedPrefUtils.getString(service, "fcm_pt"));
    }

    @Test
    public void switchingAChannelOffUnsubscribesItOnTheBackend() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageJobsTest.newUser(activity);
        // CleverTap makes the topic channels on a device; its stand-in makes none
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id must match the single entry expected in the unsubscribe list below.
        manager.createNotificationChannel(new NotificationChannel("topic_new_followers", "New followers", NotificationManager.IMPORTANCE_DEFAULT));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_push_notifications).performClick();
        // Robolectric only records the started intent, so the push settings screen is built from
        // that intent by hand.
        Intent started = shadowOf(settings).getNextStartedActivity();
        PushNotificationsActivity push = Robolectric.buildActivity(PushNotificationsActivity.class, started).setup().get();
        RecyclerView list = push.findViewById(R.id.recycler_view);
        // A RecyclerView creates rows only once measured and laid out; a height of 4000 leaves
        // room for the row at position 1, the new-followers channel.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals(push.getString(R.string.notify_new_followers), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        SwitchCompat toggle = row.findViewById(R.id.notification_switch);
        assertTrue(toggle.isChecked());

        // The switch starts checked, so this click turns the channel off.
        toggle.performClick();
        ChannelUnsubscribeList[] unsubscribed = new ChannelUnsubscribeList[1];
        MessageJobsTest.idle();
        // Reads the backend's list after the queued work has run; exactly one entry means only
        // this channel was unsubscribed.
        unsubscribed[0] = MessageJobsTest.call(cb -> WelvilorApi.getChannelUnsubscribeList(cb));
        assertEquals("[topic_new_followers]", String.valueOf(unsubscribed[0].list));
        // the backend's answer closes the loading dialog
        assertFalse(push.getLoadingDialog().isShowing());
    }
}
