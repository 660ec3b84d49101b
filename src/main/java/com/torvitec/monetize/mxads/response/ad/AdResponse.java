/*
 * Parses the top-level ad-server reply and answers questions about it. parse reads the scalar
 * fields with org.json and hands the nested payload to Gson. The getters join CDN prefixes to the
 * relative paths in AdDetail and work out remaining lifetime. Each derived getter first calls
 * isEmpty, so a reply without payload or detail gives empty strings or a no-expiry result instead
 * of a NullPointerException.
 */
package com.torvitec.monetize.mxads.response.ad;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class AdResponse implements Serializable {

    public static final String BANNER = "banner";
    public static final String VIDEO = "video";
    public static final String IN_APP_VIDEO = "inAppVideo";
    @Expose
    @SerializedName("currentTime")
    private long currentTime;
    @Expose
    @SerializedName("imageCdnUrl")
    private String imageCdnUrl;
    @Expose
    @SerializedName("payload")
    private AdPayload payload;
    @Expose
    @SerializedName("sgToken")
    private String sgToken;
    @Expose
    @SerializedName("sgTokenExpiryTime")
    private long sgTokenExpiryTime;
    @Expose
    @SerializedName("videoCdnUrl")
    private String videoCdnUrl;

    /**
     * Returns null for malformed JSON or any other exception. A missing "payload" key gives an
     * empty string, which Gson turns into null, so the result is non-null but isEmpty. When
     * "payload" holds an object, optString gives its JSON text, which Gson then parses.
     */
    public static AdResponse parse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            AdResponse adResponse = new AdResponse();
            adResponse.setImageCdnUrl(jsonObject.optString("imageCdnUrl", ""));
            adResponse.setVideoCdnUrl(jsonObject.optString("videoCdnUrl", ""));
            adResponse.setCurrentTime(jsonObject.optLong("currentTime", 0));
            adResponse.setPayload(new Gson().fromJson(jsonObject.optString("payload", ""), AdPayload.class));
            adResponse.setSgToken(jsonObject.optString("sgToken", ""));
            adResponse.setSgTokenExpiryTime(jsonObject.optLong("sgTokenExpiryTime", 0));
            return adResponse;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCoverImageUrl() {
        if (!isEmpty()) {
            return imageCdnUrl + getPayload().getAdDetail().getCoverImage();
        }
        return "";
    }

    public long getCurrentTime() {
        return currentTime;
    }

    // expired time in milliseconds
    public int getExpiredTime() {
        // Example: an expiryTime of 0 means the ad never expires, so the maximum int is returned.
        if (isEmpty() || payload.getAdDetail().getExpiryTime() <= 0) {
            return Integer.MAX_VALUE;
        }
        long expiryTime = payload.getAdDetail().getExpiryTime();
        // With currentTime 2000 and expiryTime 5000, the result is 3000 ms. An unknown server time
        // (0), or a time at or past expiry, gives 1 ms, so the ad counts as expired almost at
        // once.
        if (currentTime == 0 || currentTime >= expiryTime) {
            return 1;
        }
        // The min clamp keeps a very long lifetime from overflowing the int cast.
        return (int) Math.min(expiryTime - currentTime, Integer.MAX_VALUE);
    }

    public String getIcon() {
        if (isEmpty() || TextUtils.isEmpty(getPayload().getAdDetail().getIcon())) {
            return "";
        }
        return imageCdnUrl + getPayload().getAdDetail().getIcon();
    }

    public String getImageCdnUrl() {
        return imageCdnUrl;
    }

    public AdPayload getPayload() {
        return payload;
    }

    public String getSgToken() {
        return sgToken;
    }

    // token lifetime left, relative to the response's current time
    public long getSgTokenExpiryTime() {
        // This is negative when sgTokenExpiryTime is missing (0) but currentTime is set.
        return sgTokenExpiryTime - currentTime;
    }

    public String getVideoCdnUrl() {
        return videoCdnUrl;
    }

    public String getVideoUrl() {
        if (!isEmpty()) {
            return videoCdnUrl + getPayload().getAdDetail().getVideo();
        }
        return "";
    }

    public boolean isEmpty() {
        return payload == null || payload.getAdDetail() == null;
    }

    public boolean isExpired(long reqTime) {
        // Compares the time elapsed since reqTime, measured on the device clock, with the lifetime
        // above: with 3000 ms left, a request made 4000 ms ago is expired.
        return (System.currentTimeMillis() - reqTime) > getExpiredTime();
    }

    public boolean isVideoType() {
        return !isEmpty() && VIDEO.equalsIgnoreCase(payload.getAdDetail().getType());
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setImageCdnUrl(String imageCdnUrl) {
        this.imageCdnUrl = imageCdnUrl;
    }

    public void setPayload(AdPayload payload) {
        this.payload = payload;
    }

    public void setSgToken(String sgToken) {
        this.sgToken = sgToken;
    }

    public void setSgTokenExpiryTime(long sgTokenExpiryTime) {
        this.sgTokenExpiryTime = sgTokenExpiryTime;
    }

    public void setVideoCdnUrl(String videoCdnUrl) {
        this.videoCdnUrl = videoCdnUrl;
    }
}
