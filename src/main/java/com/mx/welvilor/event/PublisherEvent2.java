/*
 * Event that carries one publisher bean. The static publish builds the event and passes it to
 * EventBusRegistry in one call, which is the same as constructing it and then calling onEvent.
 */
package com.mx.welvilor.event;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;
import com.mx.welvilor.module.PublisherBean;

public class PublisherEvent2 implements EventReceiver {
    public PublisherBean publisher;

    public PublisherEvent2(PublisherBean publisher) {
        this.publisher = publisher;
    }

    public static void publish(PublisherBean publisher){
        new PublisherEvent2(publisher).onEvent();
    }

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
