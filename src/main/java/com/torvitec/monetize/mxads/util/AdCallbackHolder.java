/*
 * Keeps one ad listener and one pending task in a static singleton, so code that has no reference
 * to the ad request can still reach them. Each setter overwrites the earlier value, and each
 * getter returns null until something is set.
 */
package com.torvitec.monetize.mxads.util;

public class AdCallbackHolder {

    private static final AdCallbackHolder INSTANCE = new AdCallbackHolder();

    private AdListener adListener;
    private Runnable pendingRunnable;

    public static void setAdListener(AdListener listener) {
        INSTANCE.adListener = listener;
    }

    public static void setPendingRunnable(Runnable runnable) {
        INSTANCE.pendingRunnable = runnable;
    }

    public static AdListener getAdListener() {
        return INSTANCE.adListener;
    }

    public static Runnable getPendingRunnable() {
        return INSTANCE.pendingRunnable;
    }
}
