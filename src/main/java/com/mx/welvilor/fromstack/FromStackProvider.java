package com.mx.welvilor.fromstack;

/**
 * A page that carries the FromStack of how the user reached it.
 */
public interface FromStackProvider {

    FromStack getFromStack();
}
