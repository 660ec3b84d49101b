package com.torvitec.monetize.mxads.response.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Describes an ad's call-to-action, filled by Gson from the "cta" object: button text, the target
 * URL, tracking URLs and a deep-link flag.
 */
public class Cta implements Serializable {

    @Expose
    @SerializedName("ctaText")
    private String ctaText;
    /**
     * This is null rather than empty when the key is absent.
     */
    @Expose
    @SerializedName("ctaTrackingUrl")
    private List<String> ctaTrackingUrl = null;
    @Expose
    @SerializedName("enableDeepLink")
    private boolean enableDeepLink;

    @Expose
    @SerializedName("ctaUrl")
    private String ctaUrl;

    /**
     * The flag has no setter, and its getter drops the is/get prefix; Gson still fills it by field
     * name.
     */
    public boolean enableDeepLink() {
        return enableDeepLink;
    }

    public String getCtaText() {
        return ctaText;
    }

    public List<String> getCtaTrackingUrl() {
        return ctaTrackingUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setCtaTrackingUrl(List<String> ctaTrackingUrl) {
        this.ctaTrackingUrl = ctaTrackingUrl;
    }

    public void setCtaUrl(String ctaUrl) {
        this.ctaUrl = ctaUrl;
    }
}
