/*
 * Holds the settings for one phone verification. They are gathered through the nested Builder and
 * checked once, when build is called. The request keeps the builder itself rather than copying its
 * fields, and every getter reads through to it, so changing the builder after build also changes
 * the request. build throws IllegalArgumentException in these cases: either URL is not http or
 * https; the verify type is empty; limitMcc or direct verify is set without an mcc; or direct
 * verify has no phone number.
 */
package com.torvitec.login.verify;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Use {@link Builder} to create instance.
 */
@Keep
public class VerifyRequest {

    @Keep
    public static class Builder {

        /**
         * Zero means no theme, and VerifyHandler applies only a non-zero id.
         */
        private int accountKitThemeId;
        /**
         * Created lazily by the first add call and stays null if none is made.
         */
        private Map<String, String> headers;
        /**
         * Mobile country code; 0 counts as unset in the checks at build time.
         */
        private int mcc;
        private String smsUrl;
        private String title;
        private String verifyType;
        private String verifyUrl;
        private boolean limitMcc;
        private boolean directVerify;
        private String phoneNumber;

        public Builder accountKitTheme(final int theme) {
            accountKitThemeId = theme;
            return this;
        }

        /**
         * Creates the map even when the pair is dropped. A pair with an empty or null key or value
         * is skipped silently, and a repeated key overwrites the earlier value.
         */
        public Builder addHeader(final String key, final String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                headers.put(key, value);
            }
            return this;
        }

        /**
         * Reads the array as alternating keys and values. With an odd length the last key gets an
         * empty value and is dropped, so {"a","1","b"} adds only a=1.
         */
        public Builder addHeaders(final String[] headers) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i += 2) {
                    final String key = headers[i];
                    final String value = (i + 1) < headers.length ? headers[i + 1] : "";
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        this.headers.put(key, value);
                    }
                }
            }
            return this;
        }

        /**
         * Copies each entry whose key and value are both non-empty, so an entry with a null or
         * empty value is left out.
         */
        public Builder addHeaders(final Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> kv : headers.entrySet()) {
                    final String key = kv.getKey();
                    final String value = kv.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        this.headers.put(key, value);
                    }
                }
            }
            return this;
        }

        /**
         * Validation runs in the constructor, so a failed check throws here and no request is
         * created.
         */
        public VerifyRequest build() {
            return new VerifyRequest(this);
        }

        public Builder directVerify(boolean direct) {
            directVerify = direct;
            return this;
        }

        public Builder limitMcc(boolean limit) {
            limitMcc = limit;
            return this;
        }

        public Builder mcc(final int mcc) {
            this.mcc = mcc;
            return this;
        }

        public Builder phoneNumber(String number) {
            phoneNumber = number;
            return this;
        }

        public Builder smsUrl(final String url) {
            smsUrl = url;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder verifyType(final String type) {
            verifyType = type;
            return this;
        }

        public Builder verifyUrl(final String url) {
            verifyUrl = url;
            return this;
        }

    }

    /**
     * Shared with the builder, not copied.
     */
    private Builder builder;

    private VerifyRequest(final Builder builder) {
        // isNetworkUrl also rejects null, so an unset URL fails here too.
        if (!URLUtil.isNetworkUrl(builder.smsUrl)) {
            throw new IllegalArgumentException("sms url must be start with 'http' or 'https'");
        }
        if (!URLUtil.isNetworkUrl(builder.verifyUrl)) {
            throw new IllegalArgumentException("verify url must be start with 'http' or 'https'");
        }
        if (TextUtils.isEmpty(builder.verifyType)) {
            throw new IllegalArgumentException("verify type must be set");
        }
        if (builder.limitMcc && builder.mcc == 0) {
            throw new IllegalArgumentException("limitMcc the mcc must be set");
        }
        if (builder.directVerify) {
            if (builder.mcc == 0) {
                throw new IllegalArgumentException("direct verify the mcc must be set");
            }

            if (TextUtils.isEmpty(builder.phoneNumber)) {
                throw new IllegalArgumentException("direct verify the phone number must be set");
            }
        }

        this.builder = builder;
    }

    public int getAccountKitTheme() {
        return this.builder.accountKitThemeId;
    }

    /**
     * If no header was ever added, a fresh empty map comes back on each call and writes to it are
     * lost; otherwise the builder's own map is returned and writes stay.
     */
    public Map<String, String> getHeaders() {
        return this.builder.headers != null ? this.builder.headers : new HashMap<String, String>();
    }

    public int getMcc() {
        return this.builder.mcc;
    }

    public String getPhoneNumber() {
        return this.builder.phoneNumber;
    }

    public String getSmsUrl() {
        return this.builder.smsUrl;
    }

    public String getTitle() {
        return this.builder.title;
    }

    public String getVerifyType() {
        return this.builder.verifyType;
    }

    public String getVerifyUrl() {
        return this.builder.verifyUrl;
    }

    public boolean isDirectVerify() {
        return this.builder.directVerify;
    }

    public boolean isLimitMcc() {
        return this.builder.limitMcc;
    }

}
