/*
 * Single-method callback that reports a new index, usable as a lambda.
 */
package com.mx.welvilor.listener;

public interface OnIndexChangeListener {
    void onIndexChanged(int index);
}
