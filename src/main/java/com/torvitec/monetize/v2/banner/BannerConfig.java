/*
 * Holds a banner placement's settings, read from the JSON block under its key, and reports when
 * the placement becomes usable or stops being usable. Each parse call replaces the enabled flag
 * and the list of (type, id) ad pairs. It compares isActive before and after, and notifies
 * listeners only on a change. The screen-scaled size comes from the current display metrics of the
 * given context.
 */
package com.torvitec.monetize.v2.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.android.gms.ads.AdSize;

import app.ads.util.AdUtils;

import com.torvitec.monetize.v2.internal.AdDescriptor;
import com.torvitec.monetize.v2.internal.AdParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerConfig {

    private final String placementKey;
    private final Context context;
    private boolean enabled;
    /**
     * Holds the (type, id) pairs of accepted ads; cleared and refilled by every parse that finds
     * the placement enabled.
     */
    private List<Pair<String, String>> ads = new ArrayList<>();
    private int refreshRate;
    private AdParser parser;
    private StateListener listener;

    private List<StateListener> listeners;

    public BannerConfig(Context context, BannerDelegate delegate, AdParser parser, String baseKey) {
        this.context = context;
        this.parser = parser;
        this.placementKey = baseKey;
        if (this.parser == null) {
            this.parser = AdParser.DEFAULT;
        }
        listeners = new LinkedList<>();
    }

    /**
     * Builds a size from the shorter screen side with a 320:100 width-to-height ratio, converted
     * to density-independent pixels. For 1080x2340 px at density 2.75, the height is 1080*100/320
     * = 337 px, which gives 392 x 122 dp after the truncating casts.
     */
    private AdSize computeAdSize() {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        //Get small side of screen
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        int adHeight = screenWidth * 100 / 320;
        float density = outMetrics.density;

        int adWidthInDp = (int) (screenWidth / density);
        int adHeightInDp = (int) (adHeight / density);
        return new AdSize(adWidthInDp, adHeightInDp);
    }

    private void clearAds() {
        ads.clear();
    }

    public void parse(JSONObject json) {
        JSONObject configObject = json.optJSONObject(placementKey);
        // Captured before any change so the notification at the end fires only on a real
        // transition.
        boolean wasActive = isActive();
        // A missing block for the key disables the placement and drops its ads; listeners are
        // notified below.
        if (configObject == null) {
            //clear existing config
            enabled = false;
            clearAds();
        }

        // Only the exact string "1" enables; any other value falls to the else branch and
        // disables.
        if (configObject != null && "1".equals(configObject.optString("enable"))) {
            enabled = true;
            clearAds();

            try {
                boolean exclusive = configObject.optBoolean("exclusive", true);
                boolean inAllViews = configObject.optBoolean("inAllView", true);
                boolean loadIfOpened = configObject.optBoolean("loadIfOpened", true);
                // An unrecognised or empty style falls back to SMART_BANNER; SMART_LARGE_BANNER is
                // sized from the screen instead of a constant.
                String size = configObject.optString("style");
                AdSize size2 = null;
                if ("BANNER".equals(size)) {
                    size2 = AdSize.BANNER;
                } else if ("SMART_BANNER".equals(size)) {
                    size2 = AdSize.SMART_BANNER;
                } else if ("FULL_BANNER".equals(size)) {
                    size2 = AdSize.FULL_BANNER;
                } else if ("LARGE_BANNER".equals(size)) {
                    size2 = AdSize.LARGE_BANNER;
                } else if ("LEADERBOARD".equals(size)) {
                    size2 = AdSize.LEADERBOARD;
                } else if ("MEDIUM_RECTANGLE".equals(size)) {
                    size2 = AdSize.MEDIUM_RECTANGLE;
                } else if ("WIDE_SKYSCRAPER".equals(size)) {
                    size2 = AdSize.WIDE_SKYSCRAPER;
                } else if ("FLUID".equals(size)) {
                    size2 = AdSize.FLUID;
                } else if ("SEARCH".equals(size)) {
                    size2 = AdSize.SEARCH;
                } else if ("SMART_LARGE_BANNER".equals(size)) {
                    size2 = computeAdSize();
                } else {
                    size2 = AdSize.SMART_BANNER;
                }

                JSONArray adArray = configObject.optJSONArray("ads");
                // The refresh rate is read only when there is at least one ad entry; a missing,
                // non-numeric, zero or negative value becomes 30.
                if (adArray != null && adArray.length() > 0) {
                    try {
                        this.refreshRate = Integer.parseInt(configObject.getString("refreshRate"));
                        if(this.refreshRate<=0){ this.refreshRate = 30;}
                    } catch (Exception e){
                        this.refreshRate = 30;
                    }
                    for (int i = 0; i < adArray.length(); i++) {
                        JSONObject adObject = adArray.getJSONObject(i);
                        // Entries the parser rejects come back null and are skipped, as are types
                        // other than the two accepted strings, so an enabled block can still yield
                        // no ads.
                        AdDescriptor ad = parser.parse(adObject);
                        if (ad != null) {
                            String type = ad.type;
                            if ("admob".equals(type) || "DFP".equals(type)) {
                                ads.add(new Pair<>(type, ad.id));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An exception here leaves enabled true and keeps any ads added before it.
                e.printStackTrace();
                AdUtils.logException(e);
            }
        } else {
            enabled = false;
        }

        // A disabled placement never keeps ads, whichever branch disabled it.
        if (!enabled) {
            clearAds();
        }

        if (wasActive != isActive()) {
            if (listener != null) listener.onAvailabilityChanged(this, isActive());
        }

        if (wasActive != isActive()) {
            for (StateListener l : listeners) {
                l.onAvailabilityChanged(this, isActive());
            }
        }
    }

    /**
     * An enabled block with no accepted ads counts as inactive.
     */
    public boolean isActive() {
        return enabled && ads.size() > 0;
    }

    public interface StateListener {
        void onAvailabilityChanged(BannerConfig config, boolean enable);
    }
}
