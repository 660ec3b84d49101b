/*
 * Wraps one served ad: identifiers for the ad, ad unit, campaign and creative, a message string,
 * and the AdDetail holding the creative itself. AdResponse.parse builds it with Gson from the
 * "payload" value. A null adDetail here makes AdResponse.isEmpty true, which turns every URL
 * getter there into an empty string.
 */
package com.torvitec.monetize.mxads.response.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdPayload implements Serializable {

    /**
     * This may be null when the key is missing; AdResponse checks for that before reading any
     * detail.
     */
    @Expose
    @SerializedName("adDetail")
    private AdDetail adDetail;
    /**
     * There is no setter for adId, so its value comes from the parsed JSON.
     */
    @Expose
    @SerializedName("adId")
    private String adId;
    @Expose
    @SerializedName("adunitId")
    private String adunitId;
    @Expose
    @SerializedName("campaignId")
    private String campaignId;
    @Expose
    @SerializedName("creativeId")
    private String creativeId;
    @Expose
    @SerializedName("message")
    private String message;

    public AdDetail getAdDetail() {
        return adDetail;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdunitId() {
        return adunitId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getMessage() {
        return message;
    }

    public void setAdDetail(AdDetail adDetail) {
        this.adDetail = adDetail;
    }

    public void setAdunitId(String adunitId) {
        this.adunitId = adunitId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
