package com.torvitec.monetize.v2.banner;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The loaded native ad views, held weakly so a released view drops out.
 */
public final class NativeAdRegistry {
    private static final Set<View> views = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static void register(View adView) {
        views.add(adView);
    }
}
