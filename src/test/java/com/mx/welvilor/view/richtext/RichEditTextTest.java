package com.mx.welvilor.view.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Selection;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.SpecificRange;
import com.mx.welvilor.module.UploadSpecificBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichEditTextTest {
    private RichEditText edit;

    @Before
    public void setUp() throws Exception {
        // Set by BaseApp.onCreate in the app; badge sizes are read through it.
        Field appContext = BaseApp.class.getDeclaredField("appContext");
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

        assertEquals("#cat,#dog", edit.getHashtags());
    }

    @Test
    public void mentionReplacesTheTypedNameAndIsDroppedOnceItsTextIsEdited() {
        edit.setText("hi @an");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        edit.setSelection(6);
        UploadSpecificBean ann = new UploadSpecificBean("7", "@ann", "mentionTemp");
        ann.setRange(new SpecificRange(3, 6));

        edit.insertMention(ann);

        assertEquals("hi @ann ", edit.getText().toString());
        List<UploadSpecificBean> specific = edit.getSpecificList();
        assertEquals(1, specific.size());
        assertEquals("mention", specific.get(0).type);
        assertEquals(3, specific.get(0).range.from);
        assertEquals(7, specific.get(0).range.to);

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

        edit.onTextContextMenuItem(android.R.id.paste);

        assertEquals("hi bob bye", edit.getText().toString());
    }
}
