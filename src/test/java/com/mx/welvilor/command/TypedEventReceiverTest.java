package com.mx.welvilor.command;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/**
 * A command posted with onEvent reaches the registered receiver, whose subscriber runs execute on
 * itself (the screens' refresh and switch commands work this way).
 */
public class TypedEventReceiverTest {

    public static class Counter {
        int refreshed;

        @Subscribe
        public void Event(Refresh command) {
            command.execute(this);
        }
    }

    static class Refresh implements TypedEventReceiver<Counter> {
        @Override
        public void execute(Counter context) {
            context.refreshed++;
        }
    }

    @Test
    public void onEventPostsTheCommandToItsReceiver() {
        Counter counter = new Counter();
        EventBus.getDefault().register(counter);
        try {
            new Refresh().onEvent();
            new Refresh().onEvent();
        } finally {
            EventBus.getDefault().unregister(counter);
        }
        assertEquals(2, counter.refreshed);
    }
}
