/*
 * Checks SystemMsgBinder's list row in a bare Robolectric activity. The first test binds a Message
 * to a fresh holder and reads the title, description and image views. It then clicks the row and
 * reads the next started intent from the activity's shadow. After rebinding the same holder with
 * no deep link, the next click starts nothing. The second test turns on Robolectric's activity
 * checking, which throws when a started intent resolves to no activity. A link no screen accepts
 * must therefore neither throw nor record a start.
 */
package com.mx.welvilor.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.welvilor.module.CommonResource;
import com.mx.welvilor.module.Message;
import com.next.innovation.takatak.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The system message list row: it shows the message's title and text, hides the missing
 * picture, and a tap opens the message's deep link inside the app; a row without one opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgBinderTest {

    @Test
    public void rowShowsTheMessageAndOpensItsDeepLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The second constructor argument is left null; the row needs only the activity here.
        SystemMsgBinder binder = new SystemMsgBinder(activity, null);
        Message message = new Message();
        message.msgId = "s1";
        message.title = "Welcome";
        message.desc = "Your first video is live";
        message.timeSend = System.currentTimeMillis();
        message.deepLink = new CommonResource();
        // The message's only link lives in a CommonResource; no picture is set, which is why the
        // image view is expected to be GONE.
        message.deepLink.link = "https://app.example/detail?id=9";

        SystemMsgBinder.ViewHolder holder = binder.onCreateViewHolder(activity.getLayoutInflater(), new FrameLayout(activity));
        binder.onBindViewHolder(holder, message);
        assertEquals("Welcome", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("Your first video is live", ((TextView) holder.itemView.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.img).getVisibility());

        holder.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app.example/detail?id=9", opened.getDataString());
        // The intent is limited to the app's own package, so the link opens inside the app rather
        // than in any browser.
        assertEquals(activity.getPackageName(), opened.getPackage());

        // getNextStartedActivity already consumed the first intent, so a null after rebinding the
        // same holder without a deep link proves the second click started nothing new.
        message.deepLink = null;
        binder.onBindViewHolder(holder, message);
        holder.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A link that no screen in the app handles: the tap opens nothing and the list stays. */
    @Test
    public void linkNoScreenHandlesOpensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checking on, starting an intent no manifest activity matches raises
        // ActivityNotFoundException, so the test passes only if the click neither throws nor
        // starts anything.
        shadowOf(activity.getApplication()).checkActivities(true);

        SystemMsgBinder binder = new SystemMsgBinder(activity, null);
        Message message = new Message();
        message.msgId = "s2";
        message.title = "Update";
        message.timeSend = System.currentTimeMillis();
        message.deepLink = new CommonResource();
        message.deepLink.link = "https://app.example/unknown?id=9";

        SystemMsgBinder.ViewHolder holder = binder.onCreateViewHolder(activity.getLayoutInflater(), new FrameLayout(activity));
        binder.onBindViewHolder(holder, message);
        holder.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
