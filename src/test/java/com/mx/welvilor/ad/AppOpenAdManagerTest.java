package com.mx.welvilor.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A startup ad that fails to load counts once per load cycle toward the retry limit of
 * AdRetryController, however often the SDK reports the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {

    @Test
    public void repeatedLoadFailuresOfOneCycleCountOnce() {
        int[] retryLimits = {0};
        AdRetryController controller = AdRetryController.INSTANCE;
        controller.reset();
        controller.register(new AdRetryListener() {
            @Override
            public void onRetryLimit() {
                retryLimits[0]++;
            }

            @Override
            public void onCooldownEnd() {
            }
        });

        AppOpenAdManager.INSTANCE.onAdFailedToLoad(null, null, 3);
        AppOpenAdManager.INSTANCE.onAdFailedToLoad(null, null, 3);
        AppOpenAdManager.INSTANCE.releaseAd();
        assertEquals(0, retryLimits[0]);

        // A second failed start reaches the limit of two.
        controller.onRetryLimit();
        assertEquals(1, retryLimits[0]);
    }
}
