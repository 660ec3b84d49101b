/*
 * Callback that receives a single int when a wheel scrolls.
 */
package com.mx.welvilor.wheel.listener;

public interface OnWheelScrollListener {
    void onScrolled(int i);
}
