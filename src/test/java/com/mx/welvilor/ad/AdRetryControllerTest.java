package com.mx.welvilor.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The startup ad's retry rules: two failures end retrying, a show and a second outcome end the
 * cooldown, and a listener registered late hears of a threshold already reached.
 */
public class AdRetryControllerTest {

    private static class Recorder implements AdRetryListener {
        int retryLimits;
        int cooldownEnds;

        @Override
        public void onRetryLimit() {
            retryLimits++;
        }

        @Override
        public void onCooldownEnd() {
            cooldownEnds++;
        }
    }

    private final AdRetryController controller = AdRetryController.INSTANCE;

    /** Leaves no listener and zero counts: reaching the retry limit drops the listener and resets. */
    @Before
    public void setUp() {
        controller.register(new Recorder());
        controller.reset();
        controller.onRetryLimit();
        controller.onRetryLimit();
    }

    @Test
    public void secondFailureReachesRetryLimitOnceAndDropsListener() {
        Recorder listener = new Recorder();
        controller.register(listener);

        controller.onRetryLimit();
        assertEquals(0, listener.retryLimits);
        controller.onRetryLimit();
        assertEquals(1, listener.retryLimits);
        assertEquals(0, listener.cooldownEnds);

        controller.onRetryLimit();
        controller.onRetryLimit();
        assertEquals(1, listener.retryLimits);
    }

    @Test
    public void showsCountedBeforeRegisterEndCooldownAtOnce() {
        controller.onCooldownEnd();
        controller.onCooldownEnd();

        Recorder listener = new Recorder();
        controller.register(listener);
        assertEquals(1, listener.cooldownEnds);
        assertEquals(0, listener.retryLimits);
    }

    @Test
    public void failuresWithoutListenerResetTheCounters() {
        controller.onRetryLimit();
        controller.onRetryLimit();

        Recorder listener = new Recorder();
        controller.register(listener);
        assertEquals(0, listener.retryLimits);
        assertEquals(0, listener.cooldownEnds);
    }
}
