/*
 * Hides or shows the soft keyboard through the system InputMethodManager. Both hide variants
 * resolve a window token and pass it to hideKeyboardFromToken.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {


    /**
     * Only an Activity has a window to take a token from; any other context returns false without
     * calling the input service.
     */
    public static boolean hideKeyboard(Context context) {
        if (context != null && context instanceof Activity) {
            return hideKeyboard(context, ((Activity) context).getWindow());
        }

        return false;
    }

    public static boolean hideKeyboard(Context context, Window window) {
        return hideKeyboardFromToken(context, window.getDecorView().getWindowToken());
    }

    public static boolean hideKeyboardFromToken(Context context, IBinder windowToken){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(windowToken, 0);
    }


    /**
     * A null context returns false. Otherwise the result is the input service's own answer,
     * requested with no flags.
     */
    public static boolean showKeyboard(Context context, View focusedView) {
        if (context == null) return false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(focusedView, 0);
    }
}
