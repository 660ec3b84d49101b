/*
 * Exercises RichEditText inside an attached activity. The tests cover hashtag extraction after the
 * delayed span refresh, inserting a mention over typed text and dropping it once that text is
 * edited, and pasting over a backwards selection. A last test checks the order in which BadgeSpan
 * draws. setUp stores the application in BaseApp's appContext by reflection before it builds the
 * view. The main looper's clock is advanced by hand so that the delayed refresh runs inside the
 * test.
 */
package com.mx.welvilor.view.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.Selection;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.SpecificRange;
import com.mx.welvilor.module.UploadSpecificBean;
import com.mx.welvilor.view.BadgeSpan;
import com.next.innovation.takatak.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichEditTextTest {
    /**
     * A new instance is built for each test in setUp.
     */
    private RichEditText edit;

    @Before
    public void setUp() throws Exception {
        // Set by BaseApp.onCreate in the app; badge sizes are read through it.
        Field appContext = BaseApp.class.getDeclaredField("appContext");
        // Needed because the field is private; set(null, ...) works only because the field is
        // static.
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        edit = new RichEditText(activity, null);
        // Attached, so the delayed first refresh runs.
        activity.setContentView(edit);
    }

    @Test
    public void hashtagsAreTheMarkedWordsUpToASpaceOrPunctuation() {
        edit.setText("go #cat, #dog and # alone");
        // The first edit refreshes the spans 50 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        // The tags are #cat and #dog, joined by a comma. The comma after "cat" ends the first tag,
        // and a "#" followed directly by a space yields no tag.
        assertEquals("#cat,#dog", edit.getHashtags());
    }

    @Test
    public void mentionReplacesTheTypedNameAndIsDroppedOnceItsTextIsEdited() {
        edit.setText("hi @an");
        // Lets the first refresh run before the mention is inserted, so the mention is not
        // disturbed by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        edit.setSelection(6);
        UploadSpecificBean ann = new UploadSpecificBean("7", "@ann", "mentionTemp");
        // Range 3 to 6, end exclusive, covers the "@an" typed in "hi @an", which is what the
        // mention replaces.
        ann.setRange(new SpecificRange(3, 6));

        edit.insertMention(ann);

        // "@ann" takes the place of "@an" and a space is appended after it.
        assertEquals("hi @ann ", edit.getText().toString());
        List<UploadSpecificBean> specific = edit.getSpecificList();
        assertEquals(1, specific.size());
        assertEquals("mention", specific.get(0).type);
        // The stored range 3 to 7 spans "@ann" without the trailing space, and the type has
        // changed from "mentionTemp" to "mention".
        assertEquals(3, specific.get(0).range.from);
        assertEquals(7, specific.get(0).range.to);

        // Index 5 falls inside "@ann" (3 is '@', 4 is 'a'), so the span's text no longer matches
        // the mention and it is removed from the list.
        edit.getText().insert(5, "x");
        assertTrue(edit.getSpecificList().isEmpty());
    }

    @Test
    public void pasteReplacesASelectionMadeFromItsEnd() {
        edit.setText("hi @ann bye");
        ((ClipboardManager) edit.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "bob"));
        // Selected backwards, from the end of "@ann" to its start.
        Selection.setSelection(edit.getText(), 7, 3);

        // Runs the same path as choosing Paste from the text context menu, which reads the primary
        // clip set above.
        edit.onTextContextMenuItem(android.R.id.paste);

        assertEquals("hi bob bye", edit.getText().toString());
    }

    @Test
    public void duetBadgeDrawsItsIconOverItsBackground() {
        BadgeSpan badge = new BadgeSpan(edit.getContext(), new UploadSpecificBean("7", "duet", "duet"),
                R.drawable.ic_play_duet, Color.RED, Color.WHITE, 40, 20, 10);
        List<String> drawn = new ArrayList<>();
        // Records which of the two calls happen and in what order, without drawing anything.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add("icon");
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add("background");
            }
        };
        // getSize is called before draw, in the same order text layout uses.
        badge.getSize(new Paint(), "@duet", 0, 5, null);

        badge.draw(canvas, "@duet", 0, 5, 0, 0, 30, 40, new Paint());

        // The background must come first so that the icon is painted over it.
        assertEquals(Arrays.asList("background", "icon"), drawn);
    }
}
