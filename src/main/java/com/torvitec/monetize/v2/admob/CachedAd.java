/*
 * Wraps one loaded ad with its placement, type, lifetime and timestamps, plus flags for taken,
 * shown and clicked, and a view holder. Instances come only from the nested builder. The static
 * helpers decide expiry and availability: isExpired compares elapsedRealtime against cachedAt plus
 * lifetime, isAvailable adds the taken flag, and filterExpired and findFirstValid apply those
 * checks across a list.
 */
package com.torvitec.monetize.v2.admob;

import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CachedAd {

    public static CachedAdBuilder newBuilder() {
        return new CachedAdBuilder();
    }

    /**
     * Stamp on the SystemClock.elapsedRealtime clock, unlike requestTime, which FacebookNativeAd
     * fills from System.currentTimeMillis, so the two should not be subtracted from each other.
     */
    private long cachedAt;
    private boolean taken;
    private boolean shown;
    private boolean clicked;
    private long lifetime;
    private String placementId;
    private long requestTime;
    private Object ad;
    private String type;
    private AdViewHolder viewHolder;

    public Object getAd() {
        return ad;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getPlacementId() {
        return placementId;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getType() {
        return type;
    }

    public boolean isClicked() {
        return clicked;
    }


    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isTaken() {
        return taken;
    }

    public boolean isShown() {
        return shown;
    }

    private CachedAd(CachedAdBuilder builder) {
        this.ad = builder.ad;
        this.placementId = builder.placementId;
        this.type = builder.type;
        this.lifetime = builder.lifetime;
        this.requestTime = builder.requestTime;
        // The builder has no setter for cachedAt, so the ad is stamped now; the stamp is written
        // back into the builder, so building twice from one builder gives both ads the first stamp
        // and the same expiry.
        if (builder.cachedAt <= 0) {
            builder.cachedAt = SystemClock.elapsedRealtime();
        }
        this.cachedAt = builder.cachedAt;
    }

    public AdViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(AdViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public long getLifetime() {
        return lifetime;
    }

    public static boolean isExpired(CachedAd cachedAd) {
        if (cachedAd == null) {
            return true;
        }
        // A lifetime below 1, such as FacebookNativeAd's default ttl of -1, means the ad never
        // expires. With lifetime 60000 and cachedAt 5000, the ad expires once elapsedRealtime
        // passes 65000.
        if (cachedAd.getLifetime() < 1) {
            return false;
        }
        return SystemClock.elapsedRealtime() > (cachedAd.getCachedAt() + cachedAd.getLifetime());
    }

    /**
     * Shown ads still count as available; only being taken or expiring removes them.
     */
    static boolean isAvailable(CachedAd ad) {
        return ad != null && !ad.isTaken() && !isExpired(ad);
    }

    public static List<CachedAd> filterExpired(List<CachedAd> cachedAds) {
        List<CachedAd> expiredList = new ArrayList<>();
        if (cachedAds == null || cachedAds.isEmpty()) {
            return expiredList;
        }
        // Null entries count as expired, since isExpired(null) is true, so they appear in the
        // result.
        for (CachedAd cachedAd : cachedAds) {
            if (isExpired(cachedAd)) {
                expiredList.add(cachedAd);
            }
        }
        return expiredList;
    }

    public static CachedAd findFirstValid(List<CachedAd> cachedAds) {
        if (cachedAds == null || cachedAds.isEmpty()) {
            return null;
        }
        // Scans in list order and returns the earliest untaken, unexpired entry; null entries are
        // skipped because isAvailable rejects them.
        for (int i = 0; i < cachedAds.size(); i++) {
            CachedAd cachedAd = cachedAds.get(i);
            if (CachedAd.isAvailable(cachedAd)) {
                return cachedAd;
            }
        }
        return null;
    }

    public static final class CachedAdBuilder {
        private long cachedAt = 0;
        private long lifetime;
        private String placementId;
        private long requestTime;
        private String type;
        private Object ad;

        private CachedAdBuilder() {
        }

        public CachedAdBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public CachedAdBuilder setAd(Object ad) {
            this.ad = ad;
            return this;
        }

        public CachedAdBuilder setRequestTime(long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public CachedAdBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public CachedAdBuilder setLifetime(long lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public CachedAd build() {
            return new CachedAd(this);
        }
    }

    public static class AdViewHolder {

        public int viewType;

        public View view;

        public AdViewHolder(int type, View view) {
            this.viewType = type;
            this.view = view;
        }
    }
}
