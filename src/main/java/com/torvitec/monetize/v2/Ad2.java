package com.torvitec.monetize.v2;

import org.json.JSONObject;

/**
 * One ad unit of a placement: it loads, shows and is dismissed, and reports to its listener.
 */
public interface Ad2 {
    void load();

    void dismiss(Reason reason);

    /**
     * How long a loaded ad stays usable. Ads without a lifetime ignore it.
     */
    default void setTimeout(int timeoutMillis) {
    }

    <T extends Ad2> void setListener(AdListener<T> listener);

    /**
     * Ads that load synchronously or through a wrapped ad are never loading themselves.
     */
    default boolean isLoading() {
        return false;
    }

    boolean isLoaded();

    /**
     * Ads without a lifetime never expire.
     */
    default boolean isExpired() {
        return false;
    }

    String getId();

    String getType();

    JSONObject getConfig();
}
