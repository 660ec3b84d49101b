package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.TestUsers;

import java.util.Map;

import com.next.innovation.takatak.lite.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Video detail jobs from a feed tap, against the stand-in backend: each asserts on
 * what the backend holds afterwards or what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {

    @After
    public void closeScreen() {
        DetailScreen.closeShown();
    }


    /** 2.1: a tapped video opens in the detail pager with the backend's text and counts. */
    @Test
    public void tappedVideoOpensInThePager() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        JSONObject held = DetailScreen.video(DetailScreen.RAVI_FORT);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        assertEquals(held.getString("desc"), ((TextView) screen.view(R.id.detail_desc)).getText().toString());
        assertEquals(String.valueOf(held.getLong("like_count")),
                ((TextView) screen.view(R.id.detail_like_count)).getText().toString());
        assertTrue(((TextView) screen.view(R.id.tv_publisher_verified)).getText().toString().contains("Ravi"));
    }

    /** 2.1: a video tapped in a feed list opens at its place in the list, its neighbours in the pager. */
    @Test
    public void feedListOpensAtTheTappedItem() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.openFeed("v1/tab/hot", new JSONObject(), 2, 1);

        assertEquals(2, screen.page().getArguments().getInt("position"));
    }

    /** 2.2: the like button likes and unlikes on the backend. */
    @Test
    public void likeButtonLikesAndUnlikes() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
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

    /** 2.2: a double tap on the video likes it; a second double tap leaves it liked. */
    @Test
    public void doubleTapLikes() throws Exception {
        TestUsers.signIn("+913333333333");
        long before = likes(DetailScreen.RAVI_FORT);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        doubleTap(screen.page().getView());
        screen.await(() -> likes(DetailScreen.RAVI_FORT) == before + 1);
        screen.await(() -> String.valueOf(before + 1).equals(((TextView) screen.view(R.id.detail_like_count)).getText().toString()));
        doubleTap(screen.page().getView());
        assertEquals(String.valueOf(before + 1), ((TextView) screen.view(R.id.detail_like_count)).getText().toString());
    }

    private static void doubleTap(android.view.View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 600, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 600, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** 2.5: the follow button on the creator's avatar follows and unfollows on the backend. */
    @Test
    public void followTheCreator() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.MEI_DUMPLINGS);
        int before = DetailScreen.video(DetailScreen.MEI_DUMPLINGS).getJSONObject("publisher").getInt("is_follow");

        screen.click(R.id.iv_follow);
        // the second tap waits for the page to have the answer too, else it sends the same request again
        int shown = before == 0 ? android.view.View.GONE : android.view.View.VISIBLE;
        screen.await(() -> follows(DetailScreen.MEI_DUMPLINGS) != before && screen.view(R.id.iv_follow).getVisibility() == shown);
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
        TestUsers.signIn(DetailScreen.OMAR);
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

    /** The download the share sheet's action asks for, with storage granted. */
    private static Intent startedByAction(DetailScreen screen, int action) {
        shadowOf(screen.activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.action(action);
        return shadowOf(screen.activity).getNextStartedActivityForResult().intent;
    }

    /** Runs the download screen to its end and gives its result (the saved file's path). */
    private static Intent downloaded(DetailScreen screen, Intent download) {
        ActivityController<DownloadActivity> downloader = Robolectric.buildActivity(DownloadActivity.class, download).setup();
        screen.await(downloader.get()::isFinishing);
        Intent result = shadowOf(downloader.get()).getResultIntent();
        downloader.pause().stop().destroy();
        return result;
    }

    /** 2.7: save to downloads writes the video file where the screen looks for saved ones, and counts the download. */
    @Test
    public void downloadWritesTheVideoFile() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        long before = count(DetailScreen.RAVI_FORT, "down_count");
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        Intent download = startedByAction(screen, 6);
        Intent result = downloaded(screen, download);
        java.io.File file = new java.io.File(result.getStringExtra("savePath"));
        assertTrue(file.length() > 0);
        assertEquals(com.mx.welvilor.utils.StorageUtils.getDownloadDirectory(), file.getParentFile());

        shadowOf(screen.activity).receiveResult(download, android.app.Activity.RESULT_OK, result);
        String saved = screen.activity.getString(R.string.video_saved_to_my_downloads);
        screen.await(() -> saved.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        screen.await(() -> count(DetailScreen.RAVI_FORT, "down_count") == before + 1);
    }

    /** 2.7: a video the server answers with an error is not saved, and the download fails. */
    @Test
    public void downloadOfAMissingVideoSavesNothing() throws Exception {
        String url = TestBackend.url() + "media/clip/absent.mp4";
        java.io.File dir = com.mx.welvilor.utils.StorageUtils.getDownloadDirectory();
        boolean[] failed = {false};
        com.mx.welvilor.api.MediaDownloader.getInstance().download(url, dir, new com.mx.welvilor.api.MediaDownloader.DownloadCallback() {
            @Override public void onSuccess(String filePath) { }
            @Override public void onFailure() { failed[0] = true; }
            @Override public void onProgress(int percentage) { }
        });
        TestUsers.await(() -> failed[0]);

        assertTrue(failed[0]);
        org.junit.Assert.assertNull(com.mx.welvilor.api.MediaDownloader.getInstance().findCachedFile(url, dir));
    }

    /** 2.7: a download the user cancels is no failure: no failure toast. */
    @Test
    public void cancelledDownloadShowsNoFailure() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        Intent download = startedByAction(screen, 6);
        shadowOf(screen.activity).receiveResult(download, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen.activity.getString(R.string.download_failed)
                .equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** 2.4: sharing to WhatsApp, then to Facebook, hands each the downloaded video through the app's file provider. */
    @Test
    public void shareHandsOnTheDownloadedVideo() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        install("com.whatsapp", "com.whatsapp.ContactPicker");
        install("com.facebook.katana", "com.facebook.katana.ShareActivity");
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        Intent download = startedByAction(screen, 1);
        Intent result = downloaded(screen, download);
        shadowOf(screen.activity).receiveResult(download, Activity.RESULT_OK, result);
        long size = new java.io.File(result.getStringExtra("savePath")).length();
        assertEquals(size, sharedSize(screen.activity, "com.whatsapp"));

        screen.action(2); // the video is in the downloads already
        assertEquals(size, sharedSize(screen.activity, "com.facebook.katana"));
    }

    /**
     * An app on the device whose share screen takes videos and files. FileProvider keeps the
     * folders it serves for the process, and Robolectric gives each test its own external storage:
     * they are read again for this test.
     */
    private static void install(String packageName, String shareScreen) throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        android.content.ComponentName picker = new android.content.ComponentName(packageName, shareScreen);
        org.robolectric.shadows.ShadowPackageManager packages =
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(picker);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND, "video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(picker, filter);
    }

    /** The size of the file that the share chooser the activity started hands on to the app, as the app's file provider serves it. */
    private static long sharedSize(Activity activity, String packageName) {
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(packageName, share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileProvider", stream.getAuthority());
        try (android.database.Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            return file.getLong(file.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE));
        }
    }

    /** 2.11: the GIF editor clips the downloaded video into a GIF of its frames for the preview. */
    @Test
    public void gifEditorMakesAGifOfTheVideo() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        Intent download = startedByAction(screen, 9);
        Intent result = downloaded(screen, download);
        String video = result.getStringExtra("savePath");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        for (long us = 0; us < 500_000; us += 125_000) { // 8 frames a second
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(us == 0 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(video, us, frame);
        }
        shadowOf(screen.activity).receiveResult(download, Activity.RESULT_OK, result);

        ActivityController<VideoClipGifActivity> clip = Robolectric.buildActivity(VideoClipGifActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup();
        clip.get().findViewById(R.id.next_btn).performClick();
        Intent process = shadowOf(clip.get()).getNextStartedActivityForResult().intent;
        ActivityController<VideoClipGifProcessActivity> processor =
                Robolectric.buildActivity(VideoClipGifProcessActivity.class, process).setup();
        screen.await(processor.get()::isFinishing);
        shadowOf(clip.get()).receiveResult(process, Activity.RESULT_OK, shadowOf(processor.get()).getResultIntent());
        processor.pause().stop().destroy();
        Intent preview = shadowOf(clip.get()).getNextStartedActivity();
        clip.pause().stop().destroy();

        assertEquals(VideoClipGifPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(DetailScreen.RAVI_FORT, preview.getStringExtra("item_id"));
        byte[] gif = java.nio.file.Files.readAllBytes(new java.io.File(preview.getData().getPath()).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, java.nio.charset.StandardCharsets.US_ASCII));
        Bitmap first = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertEquals(32, first.getWidth()); // the frames at half size
        assertEquals(24, first.getHeight());
        assertTrue(Color.red(first.getPixel(0, 0)) > 200 && Color.blue(first.getPixel(0, 0)) < 50);

        // 12.4: the preview shares the GIF to WhatsApp
        install("com.whatsapp", "com.whatsapp.ContactPicker");
        ActivityController<VideoClipGifPreviewActivity> shown = Robolectric.buildActivity(VideoClipGifPreviewActivity.class, preview).setup();
        shown.get().findViewById(R.id.share_btn).performClick();
        assertEquals(gif.length, sharedSize(shown.get(), "com.whatsapp"));
        shown.pause().stop().destroy();
    }

    /** 2.9: report from the share sheet records the checked reason for the video. */
    @Test
    public void reportRecordsTheReason() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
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

    /** 2.8: not interested, offered on trending, drops the video from the user's trending feed. */
    @Test
    public void notInterestedDropsTheVideoFromTrending() throws Exception {
        TestUsers.signIn("+913333333333");
        DetailScreen screen = DetailScreen.openFeed("v1/tab/hot", new JSONObject(), 1, 1);
        String id = ((com.mx.welvilor.module.FeedItem) screen.page().getArguments().getParcelable("data")).id;

        screen.action(7);
        screen.await(() -> !feed("v1/tab/hot", new JSONObject()).contains(id));
    }

    /** 2.10: on the owner's own page the sheet pins, limits who can view and deletes the video. */
    @Test
    public void ownerPinsAndDeletesTheirVideo() throws Exception {
        String phone = DetailScreen.OMAR;
        String uid = TestUsers.signIn(phone).getId();
        String id = TestBackend.addVideo(phone, "To be deleted");
        JSONObject query = new JSONObject().put("id", uid);
        DetailScreen screen = DetailScreen.openFeed("v1/publisher/feeds", query,
                new org.json.JSONArray(feed("v1/publisher/feeds", query)).length() - 1, 5);

        screen.action(14);
        screen.await(() -> pinned(id));
        screen.action(11);
        Intent permissions = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoPermissionActivity.class.getName(), permissions.getComponent().getClassName());
        screen.action(8);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        screen.await(() -> !feed("v1/publisher/feeds", query).contains(id));
        screen.await(screen.activity::isFinishing);
    }

    private static boolean pinned(String id) {
        try {
            return DetailScreen.video(id).getInt("pin") == 1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the first page of a backend feed, as the logged-in user sees it. */
    private static String feed(String path, JSONObject query) {
        try {
            String body = com.mx.welvilor.api.HttpClient.syncGet(TestBackend.url() + path, query.toString(),
                    com.mx.welvilor.api.DeviceParams.getInstance().getParams()).body().string();
            return new JSONObject(body).getJSONArray("feeds").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 2.12: a hashtag opens its page; after a swipe to another creator's video, the creator's
     * avatar turns the pager to that creator's page.
     */
    @Test
    public void avatarAndHashtagOpenTheirPages() throws Exception {
        String me = TestUsers.signIn("+913333333333").getId();
        org.json.JSONArray feeds = new org.json.JSONArray(feed("v1/tab/hot", new JSONObject()));
        int other = 0;
        while (feeds.getJSONObject(other).getString("owner_id").equals(me)) {
            other++;
        }
        int next = other + 1;
        while (feeds.getJSONObject(next).getString("owner_id").equals(me)
                || feeds.getJSONObject(next).getString("owner_id").equals(feeds.getJSONObject(other).getString("owner_id"))) {
            next++;
        }
        String nextDesc = feeds.getJSONObject(next).getString("desc");
        String nextName = feeds.getJSONObject(next).getJSONObject("publisher").getString("name");
        DetailScreen screen = DetailScreen.openFeed("v1/tab/hot", new JSONObject(), other, 1);

        TextView desc = screen.view(R.id.detail_desc);
        android.text.Spanned text = (android.text.Spanned) desc.getText();
        android.text.style.ClickableSpan[] tags = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        tags[0].onClick(desc);
        Intent hashtag = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(HashtagActivity.class.getName(), hashtag.getComponent().getClassName());

        androidx.viewpager.widget.ViewPager videos = screen.page().getParentFragment().getView().findViewById(R.id.view_pager);
        videos.setCurrentItem(next);
        screen.await(() -> nextDesc.equals(((TextView) screen.view(R.id.detail_desc)).getText().toString()));
        screen.click(R.id.detail_owner);
        androidx.viewpager.widget.ViewPager pager = screen.activity.findViewById(R.id.view_pager);
        screen.await(() -> pager.getCurrentItem() == 1);
        TextView name = screen.activity.findViewById(R.id.publisher_name_tv);
        screen.await(() -> nextName.contentEquals(name.getText()));
    }

    /**
     * 2.12: on a video opened on its own, the spinning disc opens the video's music page and the
     * creator's avatar turns the pager to the creator's page.
     */
    @Test
    public void discAndAvatarOpenTheirPages() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);

        screen.click(R.id.music_disc_image);
        Intent music = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        screen.click(R.id.detail_owner);
        TextView name = screen.activity.findViewById(R.id.publisher_name_tv);
        screen.await(() -> "Ravi".contentEquals(name.getText()));
    }

    private static long likes(String id) {
        return count(id, "like_count");
    }

    private static long count(String id, String field) {
        try {
            return DetailScreen.video(id).getLong(field);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
