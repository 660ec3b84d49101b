package com.mx.welvilor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.module.BaseBean;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the profile and search jobs do on screens: open what was started, click, read lists. */
final class Screens {

    /** Builds and shows the activity the caller started last. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " (got " + started + ")");
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The names of the beans a list shows (footers left out). */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof MultiTypeAdapter) {
            for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
                if (item instanceof BaseBean) {
                    names.add(((BaseBean) item).name);
                }
            }
        }
        return names;
    }

    /** Clicks the clickable view around the text shown under root. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the confirming button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
