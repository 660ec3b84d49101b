/*
 * Binds an item of type T into a view together with a ClickableColorSpan.
 */
package com.mx.welvilor.listener;

import android.view.View;

import com.mx.welvilor.view.ClickableColorSpan;

public interface ViewHolderBinder<T> {
    void bind(View view, ClickableColorSpan span, T item);
}
