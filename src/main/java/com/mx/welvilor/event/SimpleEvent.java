/*
 * Event with no payload, passed to EventBusRegistry when onEvent is called.
 */
package com.mx.welvilor.event;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;

public class SimpleEvent implements EventReceiver {

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
