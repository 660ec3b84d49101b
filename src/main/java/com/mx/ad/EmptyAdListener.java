package com.mx.ad;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;

/**
 * A no-op listener. Subclasses override only the callbacks they need.
 */
public class EmptyAdListener<T> implements AdListener<T> {

    @Override
    public void onAdLoaded(T son) {}

    @Override
    public void onAdError(T awesomePlayer, Ad2 ad2) {}

    @Override
    public void onAdClicked(T player, Ad2 ad2) {}
}
