/*
 * Generic single-result callback whose value may be null.
 */
package com.mx.welvilor.listener;

import androidx.annotation.Nullable;

public interface ValueCallback<T> {
    void onResult(@Nullable T value);
}
