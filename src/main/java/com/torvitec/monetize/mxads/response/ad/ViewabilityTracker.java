package com.torvitec.monetize.mxads.response.ad;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a viewability-tracking setup read by Gson: an enabled flag, URL, type, params string and
 * vendor key.
 */
public class ViewabilityTracker implements Serializable {

    @Expose
    @SerializedName("enabled")
    private boolean enabled;
    @Expose
    @SerializedName("params")
    private String params;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("vendorKey")
    private String vendorKey;

    public String getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    /**
     * Reports enabled only when the flag is set and url is neither null nor empty, so a flagged
     * tracker with no URL counts as disabled.
     */
    public boolean isEnabled() {
        return enabled && !TextUtils.isEmpty(url);
    }

    public void setParams(String params) {
        this.params = params;
    }
}
