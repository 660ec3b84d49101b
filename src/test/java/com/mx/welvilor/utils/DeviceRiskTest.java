/*
 * Checks device-risk detection under BaseApp. The flags that DeviceRisk computes must appear, as a
 * string, in DeviceParams under the key EncryptionModes names. isEmulator must change when one
 * Build value set through ShadowBuild changes.
 */
package com.mx.welvilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.api.DeviceParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DeviceRiskTest {

    /** 15.6: the risk flags travel with every request's device params. */
    @Test
    public void riskFlagsAreSentWithDeviceParams() {
        // The flags are compared as text, so the params value must be the String form of what
        // getRiskFlags returns.
        String flags = String.valueOf(DeviceRisk.getRiskFlags(BaseApp.getAppContext()));
        assertEquals(flags, DeviceParams.getInstance().getParams().get(EncryptionModes.riskFlagsKey()));
    }

    @Test
    public void emulatorBuildIsDetected() {
        // Every Build field is first set to one phone's values, so the hardware change below is
        // the only difference between the two checks.
        ShadowBuild.setFingerprint("google/walleye/walleye:8.1.0/OPM1/4479392:user/release-keys");
        ShadowBuild.setHardware("walleye");
        ShadowBuild.setProduct("walleye");
        ShadowBuild.setModel("Pixel 2");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("walleye");
        assertFalse(DeviceRisk.isEmulator(BaseApp.getAppContext()));

        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceRisk.isEmulator(BaseApp.getAppContext()));
    }
}
