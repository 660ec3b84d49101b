/*
 * Holds one ad offer read from a JSON object. fromJson copies each known key into a string field
 * and keeps the original object, which MxNativeAd sends with click and impression events. A
 * missing key becomes an empty string, except actionType, which defaults to google_play.
 * isWebAction() decides between opening actionUrl in a web view and opening the store listing for
 * targetPackageName.
 */
package com.torvitec.monetize.v2.admob;

import android.text.TextUtils;

import org.json.JSONObject;

public class Offer {

    /**
     * Used when the JSON has no actionType key, which makes the offer a store action.
     */
    protected static String defaultActionType = "google_play";
    /**
     * isWebAction() requires actionType to equal this value exactly.
     */
    protected static String webActionType = "web_h5";

    private JSONObject json;

    private String cover;
    private String title;
    private String description;
    private String icon;
    private String action;
    private String targetPackageName;

    private Offer() {

    }

    public static String identity(String string) {
        return string;
    }

    /**
     * Missing keys yield an empty string, so the fields fromJson fills are empty rather than null
     * when a key is absent.
     */
    private static String optString(JSONObject json, String name) {
        return optString(json, name, "");
    }

    private static String optString(JSONObject json, String name, String def) {
        return json.optString(name, def);
    }

    /**
     * Returns null for a null object. The id comes from the caller, not from the JSON.
     */
    public static Offer fromJson(JSONObject json, String id) {
        if (json == null) {
            return null;
        }
        Offer offer = new Offer();
        offer.json = json;
        offer.setId(id);
        offer.setCover(optString(json, "cover"));
        offer.setAction(optString(json, "action"));
        offer.setDescription(optString(json, "description"));
        offer.setIcon(optString(json, "icon"));
        offer.setTargetPackageName(optString(json, "targetPackageName"));
        offer.setTitle(optString(json, "title"));
        offer.setInterstitialUrl(optString(json, "interstitialUrl"));
        offer.setActionType(optString(json, "actionType", defaultActionType));
        offer.setActionUrl(optString(json, "actionUrl"));

        return offer;
    }

    @Override
    public String toString() {
        // Leaves out interstitialUrl, actionUrl and actionType.
        return "Offer{" +
                "cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", action='" + action + '\'' +
                ", targetPackageName='" + targetPackageName + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getId() {
        return identity(id);
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    private String id;

    public String getInterstitialUrl() {
        return interstitialUrl;
    }

    public void setInterstitialUrl(String interstitialUrl) {
        this.interstitialUrl = interstitialUrl;
    }

    private String interstitialUrl;

    private String actionUrl;

    private String actionType;

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isWebAction() {
        // Both conditions must hold. A web_h5 offer with an empty actionUrl counts as a store
        // action, and so does any other actionType that has a URL.
        return (!TextUtils.isEmpty(actionUrl) && TextUtils.equals(actionType, webActionType));
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public String getTitle() {
        return title;
    }
}
