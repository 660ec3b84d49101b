/*
 * Notified with a HeaderSource once the configuration is ready.
 */
package com.torvitec.monetize;

public interface ConfigListener {

    void onConfigReady(final HeaderSource source);
}
