package com.torvitec.monetize.v2;

/**
 * Load and show events of an ad. source is the object reporting (an ad, a node or a placement),
 * ad is the ad the event is about.
 */
public interface AdListener<T> {
    void onAdLoaded(T source, Ad2 ad);

    void onAdOpened(T source, Ad2 ad);

    void onAdClosed(T source, Ad2 ad);

    void onAdClicked(T source, Ad2 ad);

    void onAdFailedToLoad(T source, Ad2 ad, int errorCode);

    void onAdConfigChanged(T source);
}
