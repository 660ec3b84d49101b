/*
 * Builds analytics event property maps for user actions on videos (likes, comments, follows,
 * downloads, hashtag taps) and a once-per-day app-open event, then hands each map to sendEvent.
 * Every property goes through putIfValid, so null values and empty strings never become keys. A
 * single lazily created instance holds an in-memory cache of network type and subtype, and both
 * are filled together by whichever getter misses first. App-open throttling is kept in shared
 * preferences by isMarkedToday. As an AppStateManager.EventListener it also turns follow callbacks
 * into follow events.
 */
package com.mx.welvilor.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.mx.welvilor.App;
import com.mx.welvilor.api.AppStateManager;
import com.mx.welvilor.module.BaseBean;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.PublisherBean;
import com.mx.welvilor.module.UploadSpecificBean;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.PageNameResolver;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnalyticsTracker implements AppStateManager.EventListener {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AnalyticsTracker instance;
    /**
     * Public and set from outside; withClevertapId adds it as ctID only when it is non-empty.
     */
    public String clevertapId;
    /**
     * Holds networkType and networkSubType strings; an entry is written only when non-empty, so a
     * failed lookup is retried on the next call.
     */
    private Map<String, String> cache = createCache();
    private String sessionId;

    private AnalyticsTracker() {
        new ArrayList<>(1);
    }

    /**
     * The raw Map return lets this one ArrayMap factory back both the String cache and the Object
     * event map in trackAppOpened.
     */
    private Map createCache() {
        return new ArrayMap<>();
    }

    /**
     * The unsynchronized check avoids locking once the instance exists; the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Sends like_clicked with the page name, publisher id and name when a publisher is present,
     * the video id and the comma-joined hashtags; a null item returns before anything is sent.
     */
    public void trackLike(int pageType, FeedItem videoModel) {
        if (videoModel == null)
            return;

        BaseBean publisher = videoModel.publisher;

        Map<String, Object> map = new HashMap<>();
        putIfValid(map, "source", PageNameResolver.toPageName(pageType));
        if (publisher != null) {
            putIfValid(map, "publisherID", publisher.id);
            putIfValid(map, "publisherName", publisher.name);
        }
        putIfValid(map, "videoID", videoModel.id);
        putIfValid(map, "hashtag", getHashtags(videoModel));

        sendEvent("like_clicked", map);
    }

    private void sendEvent(String eventName, Map<String, Object> map) {
    }

    /**
     * Delegates to trackDownload with the item's id and publisher; a null item is ignored.
     */
    public void trackVideoDownload(int pageType, FeedItem feedItem, boolean isShared) {
        if (feedItem == null)
            return;

        trackDownload(pageType, feedItem.id, feedItem.publisher, isShared);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The daily check runs first and also records today, so the mark is stored before the map is
     * built or sent.
     */
    public void trackAppOpened() {
        // reported at most once per calendar day
        if (isMarkedToday("key_app_open"))
            return;

        Map<String, Object> map = createCache();
        putIfValid(map, "versionName", "1.3.0");
        putIfValid(map, "networkType", getNetworkType());
        putIfValid(map, "networkSubType", getNetworkSubType());
        putIfValid(map, "mobileModel", Build.MODEL);
        // getSessionId can return null; putIfValid then leaves sessionId out.
        putIfValid(map, "sessionId", getSessionId());
        // String.valueOf turns the int code into a non-empty string, so this key is always
        // present.
        putIfValid(map, "mcc", String.valueOf(App.getApp().getResources().getConfiguration().mcc));

        sendEvent("appOpened", map);
    }

    /**
     * Returns the cached type when present; otherwise queries the active network, caches both type
     * and subtype, and falls back to "unknown".
     */
    public String getNetworkType() {
        String networkType = cache.get("networkType");
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        try {
            ConnectivityManager systemService = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; the resulting
            // NullPointerException lands in the catch, nothing is cached and "unknown" is
            // returned.
            String typeName = systemService.getActiveNetworkInfo().getTypeName();
            if (!TextUtils.isEmpty(typeName)) {
                cache.put("networkType", typeName);
                networkType = typeName;
            }
            // The subtype is cached here too, so a later getNetworkSubType call is served from the
            // cache.
            String subtypeName = systemService.getActiveNetworkInfo().getSubtypeName();
            if (!TextUtils.isEmpty(subtypeName)) {
                cache.put("networkSubType", subtypeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(networkType) ? "unknown" : networkType;
    }


    /**
     * Collects non-empty tag names for CollectionUtils.join with a comma separator; names "dance",
     * "", "fun" leave ["dance", "fun"]. A null or empty list returns null, so the hashtag key is
     * dropped.
     */
    private String getHashtags(FeedItem feedItem) {
        List<UploadSpecificBean> specificList = feedItem.specificList;
        if (CollectionUtils.isEmpty(specificList)) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (UploadSpecificBean bean : specificList) {
            if (TextUtils.isEmpty(bean.name))
                continue;
            names.add(bean.name);
        }
        return CollectionUtils.join(names, ",");
    }

    /**
     * Same properties as trackLike plus isReply, sent as 1 for a reply and 0 otherwise, under
     * comment_sent.
     */
    public void trackCommentSent(int pageType, FeedItem feedModel, boolean isReply) {
        if (feedModel == null)
            return;

        Map<String, Object> map = new HashMap<>();
        putIfValid(map, "source", PageNameResolver.toPageName(pageType));

        BaseBean publisher = feedModel.publisher;
        if (publisher != null) {
            putIfValid(map, "publisherID", publisher.id);
            putIfValid(map, "publisherName", feedModel.publisher.name);
        }

        putIfValid(map, "videoID", feedModel.id);
        putIfValid(map, "hashtag", getHashtags(feedModel));
        putIfValid(map, "isReply", isReply ? 1 : 0);
        sendEvent("comment_sent", map);
    }

    /**
     * Unwraps the publisher id and name; a null publisher sends nothing, while trackFollowClicked
     * itself accepts null ids and names and just omits those keys.
     */
    public void trackFollow(int pageType, String videoId, PublisherBean publisher) {
        if (publisher == null) {
            return;
        }
        trackFollowClicked(pageType, videoId, publisher.id, publisher.name);
    }

    public void trackFollowClicked(int pageType, String videoId, String publisherId, String publisherName) {
        Map<String, Object> map = new HashMap<>();
        putIfValid(map, "source", PageNameResolver.toPageName(pageType));
        putIfValid(map, "publisherID", publisherId);
        putIfValid(map, "publisherName", publisherName);

        putIfValid(map, "videoID", videoId);
        sendEvent("followClicked", map);
    }

    /**
     * The publisher is optional here and a null or empty videoId is simply omitted; isShared
     * becomes 1 or 0.
     */
    public void trackDownload(int pageType, String videoId, PublisherBean publisher, boolean isShared) {
        Map<String, Object> map = new HashMap<>();
        putIfValid(map, "source", PageNameResolver.toPageName(pageType));
        if (publisher != null) {
            putIfValid(map, "publisherID", publisher.id);
            putIfValid(map, "publisherName", publisher.name);
        }
        putIfValid(map, "videoID", videoId);
        putIfValid(map, "isShared", isShared ? 1 : 0);
        sendEvent("download", map);
    }

    public void trackHashtagClicked(int pageType, String hashTag) {
        Map<String, Object> map = new HashMap<>();
        putIfValid(map, "source", PageNameResolver.toPageName(pageType));
        putIfValid(map, "hashtag", hashTag);
        sendEvent("hashTagClicked", map);
    }

    /**
     * Skips the put when the map is null, the key is empty, the value is null or the value is an
     * empty String; other types are kept, so ("hashtag", "") is dropped but ("isShared", 0) is
     * stored.
     */
    public void putIfValid(Map<String, Object> map, String key, Object value) {
        if (map == null || TextUtils.isEmpty(key) || value == null)
            return;

        if (value instanceof String && TextUtils.isEmpty((CharSequence) value)) {
            return;
        }

        map.put(key, value);
    }

    /**
     * Mirror of getNetworkType keyed on the subtype: a cache hit returns directly, otherwise both
     * values are looked up and cached, and "unknown" is returned when nothing was found or the
     * lookup threw.
     */
    public String getNetworkSubType() {
        String networkSubType = cache.get("networkSubType");
        if (!TextUtils.isEmpty(networkSubType)) {
            return networkSubType;
        }

        try {
            ConnectivityManager systemService = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            String networkType = systemService.getActiveNetworkInfo().getTypeName();
            if (!TextUtils.isEmpty(networkType)) {
                cache.put("networkType", networkType);
            }
            networkSubType = systemService.getActiveNetworkInfo().getSubtypeName();
            if (!TextUtils.isEmpty(networkSubType)) {
                cache.put("networkSubType", networkSubType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(networkSubType) ? "unknown" : networkSubType;
    }

    // Returns true if the key was already stored today; otherwise stores now and returns false.
    private boolean isMarkedToday(String key) {
        SharedPreferences preferences = SharedPrefUtils.getPreferences(App.getApp());
        Date today = new Date();
        // Comparing formatted day strings in the default time zone makes "today" the local
        // calendar day, not a 24-hour window: a mark at 23:59 and a check at 00:01 count as
        // different days.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        boolean markedToday = TextUtils.equals(format.format(today), format.format(preferences.getLong(key, 0)));
        if (!markedToday) {
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so an immediate second call already returns true.
            preferences.edit().putLong(key, today.getTime()).apply();
            return false;
        }
        return true;
    }


    /**
     * Returns params itself when no id is set; otherwise returns a new HashMap copy with ctID
     * added, leaving the caller's map untouched.
     */
    public Map<String, Object> withClevertapId(Map<String, Object> params) {
        if (TextUtils.isEmpty(clevertapId)) {
            return params;
        }
        Map<String, Object> map = new HashMap<>(params);
        map.put("ctID", clevertapId);
        return map;
    }

    /**
     * AppStateManager callback; source is forwarded as the page type.
     */
    @Override
    public void onFollow(String videoId, PublisherBean publisher, int source) {
        trackFollow(source, videoId, publisher);
    }

    public void onInit(Context context) {
    }

    public void onBackground(Context context) {

    }


    public boolean isTracking(Map<String, Object> map) {
        return false;
    }

    public void reset() {

    }
}
