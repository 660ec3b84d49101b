/*
 * Posts each given receiver as an event on the default EventBus.
 */
package com.mx.welvilor.command;

import org.greenrobot.eventbus.EventBus;

public final class EventBusRegistry {

    public static void register(EventReceiver receiver) {
        EventBus.getDefault().post(receiver);
    }

}
