/*
 * Contract for an ad that can be loaded, checked, dismissed and then shown; it re-declares the Ad2
 * operations and adds show.
 */
package com.torvitec.monetize.v2.interstitial2;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.Reason;

public interface Interstitial extends Ad2 {
    @Override
    void load();

    @Override
    void dismiss(Reason reason);

    @Override
    void setTimeout(int timeoutMillis);

    @Override
    boolean isLoading();

    @Override
    String getId();

    @Override
    String getType();

    @Override
    boolean isLoaded();

    void show();
}
