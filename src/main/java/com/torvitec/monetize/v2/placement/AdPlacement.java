/*
 * Represents one placement as a queue of view ads whose load requests go through an AdChain and
 * whose events reach registered listeners through a main-looper handler. loadImmediately starts a
 * top load (state 1); when that ad opens or fails, preloadNext may issue one more request from the
 * head (state 2 or 3). In sequential mode a failing node starts its successor's load directly, and
 * only a failure with no successor is reported. onConfigReady pushes config to every queued ad
 * that accepts it.
 */
package com.torvitec.monetize.v2.placement;

import android.os.Looper;

import app.log.AppLogger;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.chain.AdChain;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;
import com.torvitec.monetize.v2.utils.MainThreadHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AdPlacement extends AdQueue<ViewAd> implements ConfigListener, AdListener<AdNode<ViewAd>> {

    private final static String TAG = "d";

    private final JSONObject json;
    private final AdChain<ViewAd> requester;
    private HeaderSource monetizeConfig;
    private int startIndex, interval;
    private boolean enabled;
    private int state; // 0 is idle, 1 is loading top ad, 2 is preloading after a load, 3 is preloading after a failure
    private MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
    /**
     * Set from the "preload" key; it only gates whether preloading is allowed.
     */
    private boolean loaded;
    /**
     * A set, so adding the same listener twice has no effect, and notification order is not
     * defined.
     */
    private Set<AdListener<AdPlacement>> listeners = new HashSet<>();
    private long noAdTime;
    private boolean parallel;


    private AdPlacement(String key, JSONObject json, boolean parallel) {
        this.parallel = parallel;
        this.json = json;
        parseConfig(json);
        requester = AdChain.create(parallel, this, this, json);

    }

    /**
     * Preloading requires an enabled placement with preload on, and the last request must have
     * been a top load. Once preloadNext moves the state to 2 or 3, no further preload happens
     * until loadImmediately sets 1 again.
     */
    private boolean canLoad() {

        if (!isEnabled()) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        return (state == 1);
    }

    boolean preloadNext(final boolean preload) {

        if (!canLoad()) {
            return false;
        }

        AdNode<ViewAd> head = getHead();
        if(head!= null){
            // State 2 marks a preload after an opened ad and state 3 a preload after a failure;
            // onAdLoaded uses state 2 to hold back load notices.
            setState(preload ? 2 : 3);
            AppLogger.logError(TAG, "preload ad: " + head.ad.getId() + "\t" + (preload ? " when ad loaded." : " when previous ad failed."));
            requester.handleLoad(head, preload, monetizeConfig );
            return true;
        }
        return false;
    }

    public ViewAd getViewAd() {
        return firstLoaded();
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Refuses when disabled or inside the no-ad window; otherwise sets state 1 and asks the chain
     * to load from the head, returning false only if the queue is empty.
     */
    public boolean loadImmediately() {
        if (!isEnabled()) {
            return false;
        }

        if(isInNoAdWindow()){
            return false;
        }

        AdNode<ViewAd> head = getHead();

        if(head!= null){
            setState(1);
            requester.handleLoad(head, false, monetizeConfig);
            return true;
        }
        return false;
    }



    public boolean isLoaded() {
        return loaded;
    }

    int getState() {
        return state;
    }

    void setLoaded(boolean preload) {
        loaded = preload;
    }

    @Override
    public void onAdOpened(AdNode<ViewAd> node, final Ad2 sender) {
        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdOpened(AdPlacement.this, sender);
                }
            }
        });

        // Listeners are notified through the handler first, then a preload is attempted.
        preloadNext(true);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True while fewer than noAdTime seconds have passed since the value from getConfigTimeoutMs;
     * with noAdTime 60, that covers any point under 60000 ms later. Zero or negative turns the
     * window off.
     */
    public boolean isInNoAdWindow() {
        if (noAdTime < 1) {
            return false;
        }

        final long ts = MxAdManager.getInstance().getConfigTimeoutMs();

        return System.currentTimeMillis() - ts  < noAdTime * 1000;
    }

    public void addListener(AdListener<AdPlacement> l) {
        if (l == null) {
            return;
        }
        listeners.add(l);
    }

    public void removeListener(AdListener<AdPlacement> l) {
        if (l == null) {
            return;
        }
        listeners.remove(l);
    }

    private void parseConfig(JSONObject json){
        if(json == null){
            return;
        }
        // "start" is 1-based: 3 becomes index 2, and a missing, zero or negative value clamps to
        // 0.
        startIndex = json.optInt("start", 0) - 1;
        interval = json.optInt("interval", 0);
        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * In sequential mode, a failure hands off to the next node by loading its ad directly and
     * returns true, so the failure is not reported; parallel mode and the last node return false.
     */
    boolean loadNextOnFailure(AdNode<ViewAd> last) {
        if (parallel) {
            return false;
        }

        if (last == null) {
            return false;
        }

        AdNode<ViewAd> next = last.next;

        if (next != null) {
            next.ad.load();
            return true;
        }

        return false;

    }

    @Override
    public void onAdClosed(AdNode<ViewAd> node, final Ad2 sender) {
        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdClosed(AdPlacement.this, sender);
                }
            }
        });

    }

    @Override
    public void onAdLoaded(AdNode<ViewAd> node, final Ad2 sender) {
        // Loads that finish during a state-2 preload are not announced; state-3 loads are.
        if (getState() == 2) return;
        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdLoaded(AdPlacement.this,sender);
                }
            }
        });

    }

    @Override
    public void onAdConfigChanged(AdNode<ViewAd> node) {
        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdConfigChanged(AdPlacement.this);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(AdNode<ViewAd> node, final Ad2 sender, final int errorCode) {
        if (loadNextOnFailure(node)) {
            return;
        }

        // Only failures during a top load reach listeners, and preload failures end silently here.
        // preloadNext(false) then sets state 3.
        if(getState()!=1){
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdFailedToLoad(AdPlacement.this ,sender, errorCode);
                }
            }
        });

        preloadNext(false);
    }

    @Override
    public void onAdClicked(AdNode<ViewAd> node, final Ad2 sender) {
        post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<AdPlacement> l : listeners) {
                    l.onAdClicked(AdPlacement.this ,sender);
                }
            }
        });
    }

    public static AdPlacement create(String key, JSONObject json, boolean b) {
        return new AdPlacement(key, json, b);
    }

    void setEnabled(boolean enable) {
        enabled = enable;
    }

    private void setState(int state) {
        this.state = state;
    }

    public void setNoAdTime(long noAdTime) {
        this.noAdTime = noAdTime;
    }

    private void post(Runnable task) {
        handler.execute(task);
    }

    private void applyConfig(ViewAd ad, HeaderSource monetizeConfig){
        if(ad == null) {
            return;
        }
        if (ad instanceof ConfigListener) {
            if(monetizeConfig!=null){
                ((ConfigListener) ad).onConfigReady(monetizeConfig);
            }
        }
    }

    @Override
    public void onConfigReady(HeaderSource config) {
        // An equal config is ignored. A different one, or null, is stored and pushed to every
        // queued ad that implements ConfigListener, but a null config is never pushed.
        if(this.monetizeConfig != null && this.monetizeConfig.equals(config)){
            return;
        }
        this.monetizeConfig = config;
        AdNode<ViewAd> node = getHead();
        while (node != null) {
            ViewAd ad = node.ad;
            applyConfig(ad, config);
            node = node.next;
        }
    }

    void appendAds(List<ViewAd> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            ViewAd ad = list.get(i);
            // In parallel mode each node reports to the chain instead of this placement, so these
            // nodes do not call this placement's callbacks.
            append(new AdNode<>(ad, parallel ? (AdListener) requester : this));

        }
    }

}
