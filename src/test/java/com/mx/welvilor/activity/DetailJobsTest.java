package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mx.welvilor.api.TestBackend;

import java.util.Map;

import com.next.innovation.takatak.lite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Video detail jobs (2.1 - 2.12) from a feed tap, against the stand-in backend: each asserts on
 * what the backend holds afterwards or what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {

    /** 2.1: a tapped video opens in the detail pager with the backend's text and counts. */
    @Test
    public void tappedVideoOpensInThePager() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        JSONObject held = DetailScreen.video(DetailScreen.RAVI_FORT);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        assertEquals(held.getString("desc"), ((TextView) screen.view(R.id.detail_desc)).getText().toString());
        assertEquals(String.valueOf(held.getLong("like_count")),
                ((TextView) screen.view(R.id.detail_like_count)).getText().toString());
        assertTrue(((TextView) screen.view(R.id.tv_publisher_verified)).getText().toString().contains("Ravi"));
    }

    /** 2.2: the like button likes and unlikes on the backend. */
    @Test
    public void likeButtonLikesAndUnlikes() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        long before = DetailScreen.video(DetailScreen.ASHA_FOOD).getLong("like_count");
        DetailScreen screen = DetailScreen.open(DetailScreen.ASHA_FOOD);

        screen.click(R.id.detail_like);
        screen.await(() -> likes(DetailScreen.ASHA_FOOD) == before + 1);
        assertTrue(DetailScreen.video(DetailScreen.ASHA_FOOD).getBoolean("islike"));
        screen.await(() -> String.valueOf(before + 1).equals(((TextView) screen.view(R.id.detail_like_count)).getText().toString()));

        screen.click(R.id.detail_like);
        screen.await(() -> likes(DetailScreen.ASHA_FOOD) == before);
        assertFalse(DetailScreen.video(DetailScreen.ASHA_FOOD).getBoolean("islike"));
    }

    /** 2.5: the follow button on the creator's avatar follows and unfollows on the backend. */
    @Test
    public void followTheCreator() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.MEI_DUMPLINGS);
        int before = DetailScreen.video(DetailScreen.MEI_DUMPLINGS).getJSONObject("publisher").getInt("is_follow");

        screen.click(R.id.iv_follow);
        screen.await(() -> follows(DetailScreen.MEI_DUMPLINGS) != before);
        screen.click(R.id.iv_follow);
        screen.await(() -> follows(DetailScreen.MEI_DUMPLINGS) == before);
    }

    private static int follows(String videoId) {
        try {
            return DetailScreen.video(videoId).getJSONObject("publisher").getInt("is_follow");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 2.4: copy link puts the share link, carrying the video's deep link, on the clipboard. */
    @Test
    public void copyLinkPutsTheShareLinkOnTheClipboard() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        screen.action(5);
        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        screen.await(clipboard::hasPrimaryClip);
        Uri link = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(link.getQueryParameterNames().contains("af_dp"));
        Uri deepLink = Uri.parse(link.getQueryParameter("af_dp"));
        assertEquals("videoapp", deepLink.getScheme());
        assertEquals(DetailScreen.RAVI_FORT, deepLink.getQueryParameter("id"));
    }

    /** 2.9: report from the share sheet records the checked reason for the video. */
    @Test
    public void reportRecordsTheReason() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        int before = TestBackend.reports().size();

        screen.action(12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.report_group)).check(R.id.report_misleading);
        dialog.findViewById(R.id.report_submit).performClick();
        screen.await(() -> TestBackend.reports().size() == before + 1);
        Map<String, Object> report = TestBackend.reports().get(before);
        assertEquals(DetailScreen.RAVI_FORT, report.get("id"));
        assertEquals(screen.activity.getString(R.string.report_reason_misleading), report.get("content"));
    }

    /** 2.12: the spinning disc opens the video's music page. */
    @Test
    public void discOpensTheMusicPage() throws Exception {
        DetailScreen.login(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        screen.click(R.id.music_disc_image);
        Intent music = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
    }

    private static long likes(String id) {
        try {
            return DetailScreen.video(id).getLong("like_count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
