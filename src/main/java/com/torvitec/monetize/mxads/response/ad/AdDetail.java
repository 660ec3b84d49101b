/*
 * Holds the creative details of one ad as read from the JSON reply: text, image and video paths,
 * colors, the call-to-action, timing values and tracking-URL lists. Gson fills each field from its
 * SerializedName key. AdResponse joins the image and video paths to CDN prefixes and reads
 * expiryTime and type. Each nested type also implements Serializable, so the whole tree can be
 * written with Java serialization.
 */
package com.torvitec.monetize.mxads.response.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdDetail implements Serializable {

    /**
     * AdResponse.parse uses a default Gson instance, which ignores Expose, so these annotations
     * only take effect with a Gson built with excludeFieldsWithoutExposeAnnotation.
     */
    @Expose
    @SerializedName("adCopy")
    private String adCopy;
    @Expose
    @SerializedName("adsSettings")
    private String adsSettings;
    @Expose
    @SerializedName("advertiser")
    private String advertiser;
    /**
     * This is zero when the key is absent, because Gson leaves primitives at their Java defaults.
     */
    @Expose
    @SerializedName("autoCloseTime")
    private int autoCloseTime;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("cmsVideoId")
    private String cmsVideoId;
    @Expose
    @SerializedName("colors")
    private Colors colors;
    /**
     * This is a path, not a full URL: AdResponse.getCoverImageUrl prefixes it with imageCdnUrl.
     */
    @Expose
    @SerializedName("coverImage")
    private String coverImage;
    @Expose
    @SerializedName("cta")
    private Cta cta;
    /**
     * AdResponse.getExpiredTime treats zero or a negative value as no expiry; otherwise it
     * compares this with the reply's currentTime in the same unit.
     */
    @Expose
    @SerializedName("expiryTime")
    private long expiryTime;
    /**
     * This is also a relative path; AdResponse.getIcon prefixes it with imageCdnUrl only when it
     * is non-empty.
     */
    @Expose
    @SerializedName("icon")
    private String icon;
    /**
     * This stays null, not empty, when the key is missing, so callers must check for null before
     * iterating; the same holds for the other tracker lists.
     */
    @Expose
    @SerializedName("impressionTracker")
    private List<String> impressionTracker = null;
    /**
     * There is no setter for this, so it gets its value from deserialization.
     */
    @Expose
    @SerializedName("landscapeVideo")
    private boolean landscapeVideo;
    @Expose
    @SerializedName("mute")
    private boolean mute;
    @Expose
    @SerializedName("skipTime")
    private int skipTime;
    @Expose
    @SerializedName("store")
    private String store;
    @Expose
    @SerializedName("style")
    private String style;
    @Expose
    @SerializedName("tag")
    private String tag;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * AdResponse.isVideoType compares this with "video" ignoring case, so "Video" also counts.
     */
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * This relative path is joined to videoCdnUrl by AdResponse.getVideoUrl.
     */
    @Expose
    @SerializedName("video")
    private String video;
    @Expose
    @SerializedName("video10secTracker")
    private List<String> video10secTracker = null;
    @Expose
    @SerializedName("video3secTracker")
    private List<String> video3secTracker = null;
    @Expose
    @SerializedName("videoCompleteTracker")
    private List<String> videoCompleteTracker = null;
    /**
     * Like cmsVideoId and landscapeVideo, this has no setter and gets its value from
     * deserialization.
     */
    @Expose
    @SerializedName("viewabilityTracker")
    private ViewabilityTracker viewabilityTracker = null;

    public String getAdCopy() {
        return adCopy;
    }

    public String getAdsSettings() {
        return adsSettings;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public int getAutoCloseTime() {
        return autoCloseTime;
    }

    public String getBody() {
        return body;
    }

    public String getCmsVideoId() {
        return cmsVideoId;
    }

    public Colors getColors() {
        return colors;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public Cta getCta() {
        return cta;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getImpressionTracker() {
        return impressionTracker;
    }

    public boolean isLandscapeVideo() {
        return landscapeVideo;
    }

    public boolean getMute() {
        return mute;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public String getStore() {
        return store;
    }

    public String getStyle() {
        return style;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }

    public List<String> getVideo10secTracker() {
        return video10secTracker;
    }

    public List<String> getVideo3secTracker() {
        return video3secTracker;
    }

    public List<String> getVideoCompleteTracker() {
        return videoCompleteTracker;
    }

    public ViewabilityTracker getViewabilityTracker() {
        return viewabilityTracker;
    }

    public void setAdCopy(String adCopy) {
        this.adCopy = adCopy;
    }

    public void setAdsSettings(String adsSettings) {
        this.adsSettings = adsSettings;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setAutoCloseTime(int autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setColors(Colors colors) {
        this.colors = colors;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCta(Cta cta) {
        this.cta = cta;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImpressionTracker(List<String> impressionTracker) {
        this.impressionTracker = impressionTracker;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo10secTracker(List<String> video10secTracker) {
        this.video10secTracker = video10secTracker;
    }

    public void setVideo3secTracker(List<String> video3secTracker) {
        this.video3secTracker = video3secTracker;
    }

    public void setVideoCompleteTracker(List<String> videoCompleteTracker) {
        this.videoCompleteTracker = videoCompleteTracker;
    }
}
