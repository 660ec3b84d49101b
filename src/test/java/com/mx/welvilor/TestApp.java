package com.mx.welvilor;

import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.player.PlayerManager;

import java.lang.reflect.Field;

/**
 * The program's App as Robolectric runs it: the selected_server setting is pointed at the
 * stand-in backend before App starts, since DeviceParams reads it once per process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestBackend.pointAt(this);
        forgetPlayers();
        super.onCreate();
    }

    /**
     * The process's one PlayerManager follows this test's App (Robolectric makes one App a test): a
     * player left by an earlier test has a playback thread whose looper Robolectric has reset, so
     * releasing it would wait forever on the frozen clock.
     */
    private static void forgetPlayers() {
        try {
            Field instance = PlayerManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
