package com.mx.welvilor.command;

/**
 * Adds only a type parameter and declares no members beyond onEvent.
 */
public interface TypedEventReceiver<T> extends EventReceiver {
}
