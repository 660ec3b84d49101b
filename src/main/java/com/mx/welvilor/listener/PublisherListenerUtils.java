/*
 * Static dispatch entry point that PublisherListener's default click handler calls.
 */
package com.mx.welvilor.listener;

import com.mx.welvilor.module.PublisherBean;

public final class PublisherListenerUtils {
    public static void dispatch(PublisherListener listener, PublisherBean publisher) {
    }
}
