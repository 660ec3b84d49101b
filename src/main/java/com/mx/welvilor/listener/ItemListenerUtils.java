/*
 * Holds a static dispatch entry point that takes an item listener, an item and a position.
 */
package com.mx.welvilor.listener;

public final class ItemListenerUtils {
    public static void dispatch(ItemActionListener listener, Object item, int position) {
    }
}
