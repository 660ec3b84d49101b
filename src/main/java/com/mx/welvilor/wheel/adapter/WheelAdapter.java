/*
 * Gives a wheel its item count, the item at an index, and the index of an item.
 */
package com.mx.welvilor.wheel.adapter;

public interface WheelAdapter<T> {
    int getCount();

    T getItem(int i);

    int indexOf(T t);
}
