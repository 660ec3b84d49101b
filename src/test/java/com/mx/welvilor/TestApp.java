package com.mx.welvilor;

import android.graphics.Bitmap;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.player.PlayerManager;
import com.torvitec.monetize.v2.cache.AdCache;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * The program's App as Robolectric runs it: the selected_server setting is pointed at the
 * stand-in backend before App starts, since DeviceParams reads it once per process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestBackend.pointAt(this);
        forget(PlayerManager.class);
        forget(AdCache.class);
        loadNioClassesOnMainThread();
        // Play services reads the manifest's version once a process and keeps a failed read: read
        // it here, not by a background thread of an earlier test while Robolectric resets packages.
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this);
        super.onCreate();
    }

    /**
     * With native graphics, the native runtime looks up java.nio's buffer classes the first time a
     * buffer crosses into it; done first by an image decoder's background thread, that lookup can
     * fail and abort the JVM. A pixel copy on the main thread does it here first.
     */
    private static void loadNioClassesOnMainThread() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /**
     * Process-wide singletons follow this test's App (Robolectric makes one App a test): a player
     * left by an earlier test has a playback thread whose looper Robolectric has reset, so releasing
     * it would wait forever on the frozen clock; the ads an earlier test's App made in the ad SDK's
     * AdCache keep their ids pinned to its placements, and this App's placements would skip those
     * ids and have no ads.
     */
    private static void forget(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
