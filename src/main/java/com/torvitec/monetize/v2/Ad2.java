package com.torvitec.monetize.v2;

import org.json.JSONObject;

/**
 * One ad unit of a placement: it loads, shows and is dismissed, and reports to its listener.
 */
public interface Ad2 {
    void load();

    void dismiss(Reason reason);

    /**
     * How long a loaded ad stays usable. Ads whose lifetime comes from their own response ignore
     * it.
     */
    default void setTimeout(int timeoutMillis) {
    }

    <T extends Ad2> void setListener(AdListener<T> listener);

    boolean isLoading();

    boolean isLoaded();

    String getId();

    String getType();

    JSONObject getConfig();
}
