package com.google.android.exoplayer2.ext.dav1d;

import android.content.Context;

/**
 * Stand-in for the native-library loader of ExoPlayer's dav1d (AV1) decoder extension, which no
 * registry serves: loading means trying the extension's native library (see Dav1dLibrary).
 */
public final class Dav1dUtilLibrary {
    private Dav1dUtilLibrary() {
    }

    public static void load(Context context) {
        Dav1dLibrary.isAvailable();
    }
}
