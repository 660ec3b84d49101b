/*
 * Keeps the SG token that ad fetches attach to their requests, in memory and in AdPreferences.
 * init creates one instance with the application context and loads any unexpired stored token;
 * later init calls do nothing. saveToken stores a new token with its lifetime and creation time,
 * and the read methods treat an expired token as absent.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;
import android.text.TextUtils;

public class SgTokenManager {

    private static SgTokenManager instance;

    private Context context;
    private SgToken token;

    // ================= INIT =================

    private SgTokenManager(Context context) {
        this.context = context;
        this.token = AdPreferences.loadSgToken(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SgTokenManager(context.getApplicationContext());
        }
    }

    public static SgTokenManager getInstance() {
        return instance;
    }

    // ================= PUBLIC API =================

    public boolean hasValidToken() {
        // Expiry is checked on each call, so a held token can become invalid without being
        // replaced.
        return token != null && !token.isExpired();
    }

    public void saveToken(String value, long ttlMillis) {

        // Ignores blank values and lifetimes of zero or less, so a response without a token keeps
        // the current one.
        if (TextUtils.isEmpty(value) || ttlMillis <= 0) {
            return;
        }

        token = new SgToken(
                value,
                ttlMillis,
                System.currentTimeMillis()
        );

        AdPreferences.saveSgToken(context, token);
    }

    public String getTokenValue() {

        if (token != null && !token.isExpired()) {
            return token.getValue();
        }
        return null;
    }

    // ================= MODEL =================

    public static class SgToken {

        private String value;

        private long ttlMillis;

        private long createdAt;

        public SgToken(
                String value,
                long ttlMillis,
                long createdAt
        ) {
            this.value = value;
            this.ttlMillis = ttlMillis;
            this.createdAt = createdAt;
        }

        public String getValue() {
            return value;
        }

        public boolean isExpired() {
            // Expired only once more than ttlMillis has passed. For example, a token created at
            // 1000 with ttl 500 is valid at 1500 and expired at 1501.
            return (System.currentTimeMillis() - createdAt) > ttlMillis;
        }
    }
}
