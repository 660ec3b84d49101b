package com.mx.welvilor.api;

import static org.junit.Assert.assertEquals;

import com.mx.welvilor.App;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 13.11: the selected_server setting picks the server, the signing host and the event server.
 * DeviceParams reads the setting once per process, so each choice is read by a fresh instance
 * and the shared one (pointed at the stand-in backend) is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceParamsTest {

    @Test
    public void selectedServerPicksHosts() throws Exception {
        try {
            DeviceParams release = readServer("https://api.example/");
            assertEquals("https://api.example/", release.getServer());
            assertEquals(EncryptionModes.getReleaseHostKey(), release.getServerPublicKey());
            assertEquals("https://evt.example/", release.getEventServer());

            DeviceParams other = readServer("http://127.0.0.1:9/");
            assertEquals(EncryptionModes.getTestHostKey(), other.getServerPublicKey());
            assertEquals("http://127.0.0.1:9/", other.getEventServer());

            assertEquals("https://api.example/", readServer("").getServer());
        } finally {
            TestBackend.pointAt(App.getApp());
        }
        assertEquals(TestBackend.url(), DeviceParams.getInstance().getServer());
    }

    private static DeviceParams readServer(String server) throws Exception {
        SharedPrefUtils.putString(App.getApp(), "selected_server", server);
        Constructor<DeviceParams> constructor = DeviceParams.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
