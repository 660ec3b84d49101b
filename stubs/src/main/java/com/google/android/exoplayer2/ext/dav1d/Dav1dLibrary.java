package com.google.android.exoplayer2.ext.dav1d;

import com.google.android.exoplayer2.util.LibraryLoader;

/**
 * Stand-in for the library class of ExoPlayer's dav1d (AV1) decoder extension, which no registry
 * serves. It only tells whether the extension's native library could be loaded; without it no AV1
 * renderer exists, so callers fall back to H.264/H.265.
 */
public final class Dav1dLibrary {
    private static final LibraryLoader LOADER = new LibraryLoader("dav1dJNI");

    private Dav1dLibrary() {
    }

    public static boolean isAvailable() {
        return LOADER.isAvailable();
    }
}
