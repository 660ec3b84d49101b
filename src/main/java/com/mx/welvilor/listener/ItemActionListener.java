/*
 * Click and long-click callbacks for a list item of type T at a position.
 */
package com.mx.welvilor.listener;

public interface ItemActionListener<T> {

    void onItemClick(T item, int position);

    void onItemLongClick(T item, int position);
}
