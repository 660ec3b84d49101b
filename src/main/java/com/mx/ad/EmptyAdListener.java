/*
 * No-op implementation of every AdListener callback, so subclasses override only the events they
 * need.
 */
package com.mx.ad;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;

public class EmptyAdListener<T> implements AdListener<T> {

    @Override
    public void onAdConfigChanged(T source) {}

    @Override
    public void onAdOpened(T source, Ad2 ad2) {}

    @Override
    public void onAdLoaded(T source, Ad2 ad2) {}

    @Override
    public void onAdClosed(T source, Ad2 ad2) {}

    @Override
    public void onAdFailedToLoad(T source, Ad2 ad2, int errorCode) {}

    @Override
    public void onAdClicked(T source, Ad2 ad2) {}
}
