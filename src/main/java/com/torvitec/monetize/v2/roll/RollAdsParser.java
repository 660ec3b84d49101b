/*
 * Parses a Dai roll section by turning each element of its ads array into a DaiAdConfig appended
 * to its list. It returns itself when there are ads to read, and null when the section is missing
 * or has no ads.
 */
package com.torvitec.monetize.v2.roll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RollAdsParser implements RollParser {
    private List<Object> ads = new ArrayList<>();

    public static RollAdsBuilder builder() {
        return new RollAdsBuilder();
    }

    /**
     * Clears the current list in place, so every parse starts empty.
     */
    private void reset() {
        setEnabled(false);
        getAds().clear();
    }

    private RollAdsParser(RollAdsBuilder builder) {
        setEnabled(builder.enabled);
        // Keeps the builder's list object itself, so later appends and clears act on that same
        // list.
        setAds(builder.ads);
    }

    public List<Object> getAds() {
        return ads;
    }

    public void setAds(List<Object> ads) {
        this.ads = ads;
    }

    /**
     * Returns this same instance rather than a new one, so a result kept by a caller changes on
     * the next parse.
     */
    @Override
    public RollAdsParser parse(JSONObject json) {
        reset();
        if(json == null) {
            return null;
        }
        setEnabled("1".equals(json.optString("enable")));
        JSONArray ads = json.optJSONArray("ads");
        if(ads == null || ads.length() <= 0) {
            reset();
            return null;
        }
        int size = ads.length();
        for(int i = 0; i < size; i++) {
            // optJSONObject yields null for an element that is not an object, and
            // DaiAdConfig.parse then returns null, so such elements are skipped.
            DaiAdConfig ad = DaiAdConfig.parse(ads.optJSONObject(i));
            if(ad != null) {
                this.ads.add(ad);
            }
        }
        return this;
    }

    public void setEnabled(boolean b) {

    }

    public static final class RollAdsBuilder {
        private boolean enabled = false;
        private List<Object> ads = new ArrayList<>();
        private RollAdsBuilder() {
        }

        public RollAdsParser build() {
            return new RollAdsParser(this);
        }
    }
}
