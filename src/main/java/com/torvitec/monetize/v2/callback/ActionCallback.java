/*
 * Single no-argument callback used to run one action.
 */
package com.torvitec.monetize.v2.callback;

public interface ActionCallback {
    void invoke();
}
