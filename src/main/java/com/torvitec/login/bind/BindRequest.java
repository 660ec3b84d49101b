package com.torvitec.login.bind;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Bind request in AccountKit login
 *
 */
@Keep
public class BindRequest {

  // Constructed from builder
  private Builder builder;

  /**
   * Account kit activity theme
   */
  public int getAccountKitTheme() {
    // Every getter reads the builder by reference, so changing the builder after build() also
    // changes this request.
    return builder.accountKitThemeId;
  }

  /**
   * Account kit activity bind url
   */
  public String getBindUrl() {
    return builder.bindUrl;
  }

  /**
   * Account kit activity Check url
   */
  public String getCheckUrl() {
    return builder.checkUrl;
  }

  /**
   * Headers
   */
  public Map<String, String> getHeaders() {
    // Returns the builder's own map if any header method was called. Otherwise it returns a new
    // empty map on each call, and additions to that map are not kept.
    return builder.headers != null ? builder.headers : new HashMap<String, String>();
  }

  /**
   * Account kit activity login url
   */
  public String getLoginUrl() {
    return builder.loginUrl;
  }

  /**
   * Default MCC for choosing country code
   */
  public int getMcc() {
    return builder.mcc;
  }

  /**
   * Account kit activity sms url
   */
  public String getSmsUrl() {
    return builder.smsUrl;
  }

  /**
   * Account kit activity bind title
   */
  public String getTitle() {
    return builder.title;
  }

  /**
   * Whether to limit MCC for country code
   */
  public boolean isLimitMcc() {
    return builder.limitMcc;
  }


  /**
   * All four URLs must be http or https network URLs, and a null or empty value fails the check.
   * The title and theme are never validated.
   */
  private BindRequest(Builder builder) {
    if (!URLUtil.isNetworkUrl(builder.checkUrl)) {
      throw new IllegalArgumentException("check url must be start with 'http' or 'https'");
    }
    if (!URLUtil.isNetworkUrl(builder.smsUrl)) {
      throw new IllegalArgumentException("sms url must be start with 'http' or 'https'");
    }
    if (!URLUtil.isNetworkUrl(builder.bindUrl)) {
      throw new IllegalArgumentException("bind url must be start with 'http' or 'https'");
    }
    if (!URLUtil.isNetworkUrl(builder.loginUrl)) {
      throw new IllegalArgumentException("login url must be start with 'http' or 'https'");
    }
    // An mcc of 0 counts as unset, so limitMcc needs a non-zero mcc. The check runs at build time,
    // so the order of setter calls does not matter.
    if (builder.limitMcc && builder.mcc == 0) {
      throw new IllegalArgumentException("limitMcc the mcc must be set");
    }

    this.builder = builder;
  }


  /**
   *  Builder for BindRequest
   */
  @Keep
  public static class Builder {

    private int accountKitThemeId;
    private String bindUrl;
    private String checkUrl;
    private Map<String, String> headers;
    private String loginUrl;
    private int mcc;
    private String smsUrl;
    private String title;
    private boolean limitMcc;

    /**
     * Override the theme of account kit activity
     */
    public Builder accountKitTheme(int accountKitThemeId) {
      this.accountKitThemeId = accountKitThemeId;
      return this;
    }

    /**
     * Add request header by key-value pair
     */
    public Builder addHeader(String key, String value) {
      // The map is created even when the pair is rejected, so getHeaders then returns this map
      // rather than a new one.
      if (headers == null) {
        headers = new HashMap<>();
      }
      // A pair with a null or empty key or value is dropped silently. A repeated key overwrites
      // the earlier value.
      if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
        headers.put(key, value);
      }
      return this;
    }

    /**
     * Add request headers from Map
     */
    public Builder addHeaders(Map<String, String> headers) {
      if (this.headers == null) {
        this.headers = new HashMap<>();
      }
      // A null or empty map adds nothing, and entries are filtered the same way as in addHeader.
      if (headers != null && !headers.isEmpty()) {
        for (final Map.Entry<String, String> entry : headers.entrySet()) {
          String k = entry.getKey();
          String v = entry.getValue();
          if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
            this.headers.put(k, v);
          }
        }
      }
      return this;
    }

    /**
     * Request url for bind API
     */
    public Builder bindUrl(String bindUrl) {
      this.bindUrl = bindUrl;
      return this;
    }

    /**
     * Check account bind access url
     */
    public Builder checkUrl(String accessTokenUrl) {
      this.checkUrl = accessTokenUrl;
      return this;
    }

    /**
     * Limit the country code to request MCC (requires MCC to be set)
     */
    public Builder limitMcc(boolean limitMcc) {
      this.limitMcc = limitMcc;
      return this;
    }

    /**
     * Request url for login API
     */
    public Builder loginUrl(String loginUrl) {
      this.loginUrl = loginUrl;
      return this;
    }

    /**
     * Default MCC for choosing country code
     */
    public Builder mcc(int mcc) {
      this.mcc = mcc;
      return this;
    }

    /**
     * Request url for sms API (Send verify sms code)
     */
    public Builder smsUrl(String smsUrl) {
      this.smsUrl = smsUrl;
      return this;
    }

    /**
     * Title of bind activity
     */
    public Builder title(String title) {
      this.title = title;
      return this;
    }

    /**
     * Add request headers from key-value paired strings array
     */
    public Builder addHeaders(String[] pairs) {
      if (this.headers == null) {
        this.headers = new HashMap<>();
      }
      if (pairs != null && pairs.length > 0) {
        // Pairs are read two at a time. With an odd length the last key gets an empty value and is
        // dropped, so {"a","1","b"} adds only a=1.
        for (int i = 0; i < pairs.length; i += 2) {
          final String k = pairs[i];
          String v = "";
          if (i + 1 < pairs.length) {
            v = pairs[i + 1];
          }
          if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
            headers.put(k, v);
          }
        }
      }
      return this;
    }

    /**
     * Build a bind request
     */
    public BindRequest build() {
      // Throws IllegalArgumentException when a URL or the mcc fails the constructor checks.
      return new BindRequest(this);
    }

  }

}
