package com.mx.welvilor.command;

/**
 * A command for one receiver type: onEvent posts it, and the receiver's subscriber runs execute
 * on itself.
 */
public interface TypedEventReceiver<T> extends EventReceiver {

    void execute(T context);

    @Override
    default void onEvent() {
        EventBusRegistry.register(this);
    }
}
