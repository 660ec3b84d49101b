/*
 * Listener told, by index, that an item was removed or changed.
 */
package com.mx.welvilor.callback;

public interface IndexCallback {
    void onItemRemoved(int index);

    void onItemChanged(int index);
}
