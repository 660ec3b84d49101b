/*
 * Sets a view's visibility, doing nothing when the view is null.
 */
package com.mx.welvilor.utils;

import android.view.View;

public class ViewUtils {

    public static void setViewVisibility(View view, int visibility) {
        if(view == null)
            return;
        view.setVisibility(visibility);
    }
}
