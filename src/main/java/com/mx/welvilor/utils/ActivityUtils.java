/*
 * Reports whether a Context can still be used: Activities are checked through ScreenUtils2,
 * wrapper chains are unwrapped, null is false.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return ScreenUtils2.isActivityAlive(activity);
    }

    /**
     * 判断Context是否存活
     *
     * @param context context
     * @return whether the context is alive
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Activity is itself a ContextWrapper, so this test must come first; otherwise an Activity
        // would be unwrapped and its liveness never checked.
        if (context instanceof Activity) {
            return ScreenUtils2.isActivityAlive((Activity) context);
        } else if (context instanceof ContextWrapper) {
            return isContextAlive(((ContextWrapper) context).getBaseContext());
        }
        // A context that is neither an Activity nor a wrapper counts as alive.
        return true;
    }
}
