/*
 * One-method contract for objects that dispatch themselves; the implementations shown post
 * themselves through EventBusRegistry.
 */
package com.mx.welvilor.command;

public interface EventReceiver {

    void onEvent();
}
