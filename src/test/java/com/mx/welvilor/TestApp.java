package com.mx.welvilor;

import com.mx.welvilor.api.TestBackend;

/**
 * The program's App as Robolectric runs it: the selected_server setting is pointed at the
 * stand-in backend before App starts, since DeviceParams reads it once per process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestBackend.pointAt(this);
        super.onCreate();
    }
}
