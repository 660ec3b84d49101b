/*
 * Describes a login for the login providers. A fluent Builder collects the URLs, login type, mcc
 * settings, SMS whitelist, theme id and HTTP headers, and build() validates them. The request
 * keeps the Builder itself, and its getters read the Builder's fields. Changing the Builder after
 * build() therefore changes the request too.
 */
package com.torvitec.login.open;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class LoginRequest {

    private Builder builder;

    private LoginRequest(Builder builder) {
        if (!URLUtil.isNetworkUrl(builder.smsUrl)) {
            throw new IllegalArgumentException("sms url must be start with 'http' or 'https'");
        }

        if (!URLUtil.isNetworkUrl(builder.loginUrl)) {
            throw new IllegalArgumentException("login url must be start with 'http' or 'https'");
        }

        if (builder.loginType == null) {
            throw new IllegalArgumentException("login type must be set");
        }

        // An mcc of 0 counts as unset, so limitMcc(true) needs a non-zero mcc.
        if (builder.limitMcc && builder.mcc == 0) {
            throw new IllegalArgumentException("limitMcc the mcc must be set");
        }
        this.builder = builder;
    }

    @Keep
    public static class Builder {

        private String loginUrl;
        private String smsUrl;
        private String[] smsWhitelist;
        private int mcc;
        private boolean limitMcc;
        private int accountKitThemeId;

        private LoginType loginType;
        private Map<String, String> headers;

        public Builder loginUrl(String url) {
            loginUrl = url;
            return this;
        }

        public Builder loginType(LoginType type) {
            loginType = type;
            return this;
        }

        public Builder smsUrl(String url) {
            smsUrl = url;
            return this;
        }

        public Builder smsWhitelist(String[] whitelist) {
            smsWhitelist = whitelist;
            return this;
        }

        public Builder mcc(int mcc) {
            this.mcc = mcc;
            return this;
        }

        public Builder limitMcc(boolean limit) {
            limitMcc = limit;
            return this;
        }

        public LoginRequest build() {
            return new LoginRequest(this);
        }

        public Builder accountKitTheme(int accountKitThemeId) {
            this.accountKitThemeId = accountKitThemeId;
            return this;
        }

        /**
         * The map is created even when the pair is skipped. A pair with a null or empty key or
         * value is dropped, and a repeated key replaces the earlier value.
         */
        public Builder addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                headers.put(key, value);
            }
            return this;
        }

        /**
         * Copies only entries whose key and value are both non-empty. A null or empty map still
         * leaves headers as an empty map.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        this.headers.put(key, value);
                    }
                }
            }
            return this;
        }

        /**
         * 键值交替排列，末尾缺少值的键会被忽略
         */
        public Builder addHeaders(String[] kvPairs) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            if (kvPairs != null && kvPairs.length > 0) {
                // Steps two at a time. With {"a","1","b"}, index 0 stores a=1, and index 2 finds
                // no value, uses "" and skips b.
                for (int index = 0; index < kvPairs.length; index += 2) {
                    String key = kvPairs[index];
                    String value = (index + 1 < kvPairs.length) ? kvPairs[index + 1] : "";
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        headers.put(key, value);
                    }
                }
            }
            return this;
        }

    }

    public String getLoginUrl() {
        return builder.loginUrl;
    }

    public LoginType getLoginType() {
        return builder.loginType;
    }

    public String getSmsUrl() {
        return builder.smsUrl;
    }

    /**
     * Returns the array given to smsWhitelist itself, or null if none was set.
     */
    public String[] getSMSWhitelist() {
        return builder.smsWhitelist;
    }

    public int getMcc() {
        // 0 when mcc was never set, which the constructor treats as unset.
        return builder.mcc;
    }

    public boolean isLimitMcc() {
        return builder.limitMcc;
    }

    public int getAccountKitTheme() {
        return builder.accountKitThemeId;
    }

    /**
     * Without any header call, this returns a new empty map each time, so edits to it are lost.
     * Otherwise it returns the Builder's own map.
     */
    public Map<String, String> getHeaders() {
        return builder.headers != null ? builder.headers : new HashMap<>();
    }
}
