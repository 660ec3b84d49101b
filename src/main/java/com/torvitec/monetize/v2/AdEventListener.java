package com.torvitec.monetize.v2;

/**
 * An AdListener that also takes the impression and playback events, which senders pass on only
 * to listeners of this type.
 */
public interface AdEventListener<T> extends AdListener<T> {
    void onAdImpression(T source, Ad2 ad);

    void onAdStarted(T source, Ad2 ad);

    void onAdCompleted(T source, Ad2 ad);

    void onAdSkipped(T source, Ad2 ad);
}
