/*
 * Carries a play position as an EventBus event. dispatchPosition builds one and posts it through
 * EventBusRegistry, and subscribers to this type then read the public position field.
 */
package com.mx.welvilor.preload;

import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;

public class PlayPositionNotifier implements EventReceiver {
    public int position;

    public PlayPositionNotifier(int position) {
        this.position = position;
    }

    public static void dispatchPosition(int position) {
        new PlayPositionNotifier(position).onEvent();
    }

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
