/*
 * Opens a video's detail page as a signed-in user, opens its comment sheet and acts through the
 * sheet's views. It then checks the outcome both in the sheet's rows and in the comment list
 * fetched fresh from the backend. Posted texts end with a nanoTime value, so each one matches only
 * the comment this run posted, whatever the list already holds. Waits combine backend reads with
 * row lookups, so a check passes only once the server and the screen agree where both are tested.
 */
package com.mx.welvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.activity.DetailScreen;
import com.mx.welvilor.activity.PublisherActivity;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.TestUsers;
import com.next.innovation.takatak.lite.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The comment sheet of a video opened from its detail page: list, add, reply, like,
 * delete and mentions, checked against the comments the stand-in backend holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentJobsTest {

    @After
    public void closeScreen() {
        // Each test opens a detail screen, and @After runs even when a test fails, so it is closed
        // after every test.
        DetailScreen.closeShown();
    }


    /**
     * A GET to v1/comment/list with the vid as a JSON body and the device params; it returns the
     * "list" array.
     */
    private static JSONArray held(String vid) throws Exception {
        String body = HttpClient.syncGet(TestBackend.url() + "v1/comment/list", new JSONObject().put("vid", vid).toString(),
                DeviceParams.getInstance().getParams()).body().string();
        return new JSONObject(body).getJSONArray("list");
    }

    /**
     * Returns the first held comment whose content equals the text exactly, or null; each call
     * reads the backend again. Failures are rethrown unchecked, so it can run inside the wait
     * conditions.
     */
    private static JSONObject heldComment(String vid, String content) {
        try {
            JSONArray list = held(vid);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("content").equals(content)) {
                    return list.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the sheet with the page's comment button, finds it under the tag "comment" among the
     * page's child fragments, and returns once at least one row is laid out.
     */
    private static CommentListDialogFragment openSheet(DetailScreen screen) {
        screen.click(R.id.detail_comment);
        CommentListDialogFragment sheet = (CommentListDialogFragment) screen.page().getChildFragmentManager().findFragmentByTag("comment");
        assertNotNull(sheet);
        screen.await(() -> row(sheet, null) != null);
        return sheet;
    }

    /** The row showing the comment text (followed by its time), or any first row for null. */
    private static View row(CommentListDialogFragment sheet, String text) {
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows currently laid out are searched. The trailing space prevents a prefix
            // match on a longer text: "Keep me 12" does not match a row reading "Keep me 123 …".
            if (text == null || ((TextView) row.findViewById(R.id.comment_tv)).getText().toString().startsWith(text + " ")) {
                return row;
            }
        }
        return null;
    }

    /** The sheet lists the backend's comments; a new one is added on the backend and shown on top. */
    @Test
    public void listAndAddComment() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.ASHA_DANCE);
        CommentListDialogFragment sheet = openSheet(screen);
        String first = held(DetailScreen.ASHA_DANCE).getJSONObject(0).getString("content");
        assertNotNull(row(sheet, first));
        TextView count = screen.page().requireView().findViewById(R.id.detail_comment_count);
        // The count shown on the page before posting, so it can be checked to grow by exactly one.
        long before = Long.parseLong(count.getText().toString());

        String text = "Great moves " + System.nanoTime();
        ((EditText) sheet.getView().findViewById(R.id.edit_text)).setText(text);
        sheet.getView().findViewById(R.id.comment_send_tv).performClick();
        screen.await(() -> heldComment(DetailScreen.ASHA_DANCE, text) != null && row(sheet, text) != null);
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_view);
        // The new comment must be child 0, the top row.
        assertEquals(row(sheet, text), list.getChildAt(0));
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    /** A mention in a comment links to the mentioned user's page. */
    @Test
    public void mentionOpensTheMentionedUsersPage() throws Exception {
        String token = TestUsers.signIn(DetailScreen.OMAR).getToken();
        String text = "@asha look " + System.nanoTime();
        // The comment is posted straight through the API with the signed-in token, so the sheet
        // only has to show it, not send it.
        TestUsers.api("POST", "v1/comment/add",
                new JSONObject().put("vid", DetailScreen.MEI_DUMPLINGS).put("content", text).toString(), token);
        DetailScreen screen = DetailScreen.open(DetailScreen.MEI_DUMPLINGS);
        CommentListDialogFragment sheet = openSheet(screen);
        TextView comment = row(sheet, text).findViewById(R.id.comment_tv);

        ((Spanned) comment.getText()).getSpans(0, "@asha".length(), ClickableSpan.class)[0].onClick(comment);
        // Robolectric records the started intent instead of launching it; it must name the
        // publisher page and carry the mentioned user's id under "publisher_id".
        Intent page = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PublisherActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestUsers.idOf("Asha"), page.getStringExtra("publisher_id"));
    }

    /**
     * A tap on a comment answers it; a delete (own comment, moved down by a newer one) and a like
     * (of a comment moved up by the delete) reach the backend and their rows.
     */
    @Test
    public void replyLikeAndDelete() throws Exception {
        TestUsers.signIn(DetailScreen.OMAR);
        DetailScreen screen = DetailScreen.open(DetailScreen.RAVI_FORT);
        CommentListDialogFragment sheet = openSheet(screen);
        // The first comment the backend lists, with its reply and like counts taken before any
        // action.
        JSONObject target = held(DetailScreen.RAVI_FORT).getJSONObject(0);
        String targetText = target.getString("content");
        long replies = target.getLong("replyCount");
        long likes = target.getLong("likedCount");

        // Tapping the comment text makes the next send a reply to it.
        row(sheet, targetText).findViewById(R.id.comment_tv).performClick();
        String reply = "Near the river " + System.nanoTime();
        ((EditText) sheet.getView().findViewById(R.id.edit_text)).setText(reply);
        sheet.getView().findViewById(R.id.comment_send_tv).performClick();
        EditText edit = sheet.getView().findViewById(R.id.edit_text);
        // The reply shows as one more on the target's count, and the input is emptied after
        // sending.
        screen.await(() -> heldComment(DetailScreen.RAVI_FORT, targetText).optLong("replyCount") == replies + 1
                && edit.length() == 0);

        String mine = "Delete me " + System.nanoTime();
        String newer = "Keep me " + System.nanoTime();
        // Posting mine and then newer puts newer above mine; each must be on the backend and in
        // the sheet before the next is sent.
        for (String text : new String[]{mine, newer}) {
            edit.setText(text);
            sheet.getView().findViewById(R.id.comment_send_tv).performClick();
            screen.await(() -> heldComment(DetailScreen.RAVI_FORT, text) != null && row(sheet, text) != null);
        }
        // A long press on one's own comment opens a dialog; clicking its item 0 removes the
        // comment, as the next wait shows.
        row(sheet, mine).findViewById(R.id.comment_tv).performLongClick();
        androidx.appcompat.app.AlertDialog compat = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        compat.getListView().performItemClick(compat.getListView().getAdapter().getView(0, null, compat.getListView()), 0, 0);
        // Mine must be gone from both the backend and the sheet, while newer stays shown.
        screen.await(() -> heldComment(DetailScreen.RAVI_FORT, mine) == null && row(sheet, mine) == null && row(sheet, newer) != null);

        row(sheet, targetText).findViewById(R.id.like_layout).performClick();
        // The backend's like count must rise by one, and the comment must be marked liked.
        screen.await(() -> heldComment(DetailScreen.RAVI_FORT, targetText).optLong("likedCount") == likes + 1);
        assertTrue(heldComment(DetailScreen.RAVI_FORT, targetText).getBoolean("liked"));
        // The row's like count text must catch up with the backend.
        screen.await(() -> String.valueOf(likes + 1).equals(
                ((TextView) row(sheet, targetText).findViewById(R.id.like_count_tv)).getText().toString()));
    }
}
