/*
 * Starts every node of an ad chain at once, each wrapped in a ChainItem that runs at once or after
 * its delay on a main-thread Handler, and reports one result per round to the listener. In ordered
 * mode the chain order decides the winner: before the timeout, a loaded entry wins only if every
 * entry above it is active, and after checkLoaded fires inactive entries are skipped. In FCFS mode
 * no timeout is scheduled and the first loaded entry wins, except that a houseOnly entry waits
 * while a non-house entry above it is not yet active. When every entry is active and none has
 * loaded, the last node's failure is reported. run() starts a round, and finish() ends it by
 * cancelling the timeout and any delayed starts.
 */
package com.torvitec.monetize.v2.chain;

import android.os.Handler;
import android.os.Looper;

import com.torvitec.monetize.DeviceClassifier;
import com.torvitec.monetize.DeviceClassificationType;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.internal.AdNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.log.AppLogger;

public class ParallelAdProcessor<T extends Ad2> implements Runnable, AdEventListener<ChainItem<T>> {

    private Handler handler;
    private AdNode<T> head;
    /**
     * Milliseconds before checkLoaded fires; -1 when the config has no value, which schedules no
     * timeout.
     */
    private int waitTime;
    /**
     * Used instead of waitTime for rounds after an ad has shown, but only when preload is on.
     */
    private int preWaitTime;
    private boolean finished;
    private AdListener<AdNode<T>> listener;
    private boolean timeoutReached = false;
    private boolean running;
    private boolean paused;
    /**
     * Stays true until the first ad is shown.
     */
    private boolean initial = true;
    /**
     * Read once from config and cleared by finish(true), so FCFS applies only until the first
     * shown ad; later rounds use ordered mode with a timeout.
     */
    private boolean fcfsMode = false;
    /**
     * Load position of each failed ad, keyed by ad id, passed on when the round fails.
     */
    private Map<String, Integer> loadPositions = new HashMap<>();
    private final boolean preload;
    private List<ChainItem<T>> entries;

    public ParallelAdProcessor(AdNode<T> head, boolean paused, AdEventListener<AdNode<T>> listener, JSONObject config) {
        this.head = head;
        this.paused = paused;
        this.listener = listener;
        preload = config.optBoolean("preload", false);
        readConfig(DeviceClassifier.getDeviceClassification(), config);
        // Entries are built once from the chain, so nodes linked in later are not part of any
        // round.
        entries = buildEntries(head);
        // Delayed starts and the timeout both run on the main thread, in step with the listener
        // callbacks.
        handler = new Handler(Looper.getMainLooper());
    }

    private void tryShowNext() {
        if (finished) {
            return;
        }
        if (fcfsMode) {
            tryShowFcfs();
            return;
        }
        //check if ad is available
        int count = 0;
        // Example with entries A, B, C where only C has loaded: before the timeout, an inactive A
        // stops the scan; after it, A and B are skipped if inactive, and C is shown.
        for (ChainItem<T> entry : entries) {
            if (!entry.isActive()) {
                if (timeoutReached) {
                    continue;
                } else {
                    break;
                }
            }
            count++;
            if (entry.isLoaded()) {
                showChild(entry);
                return;
            }
        }
        // If any entry was skipped or stopped the scan, the round stays open.
        if (count != entries.size()) {
            return;
        }
        completeBest();
    }

    private void tryShowFcfs() {
        if (finished) {
            return;
        }
        int count = 0;
        boolean pending = false;
        for (ChainItem<T> entry : entries) {
            if (!entry.isActive()) {
                // Only non-house entries still loading make later houseOnly ads wait.
                if (!entry.getNode().houseOnly) {
                    pending = true;
                }
                continue;
            }
            count++;
            if (entry.isLoaded()) {
                // Example: A (not houseOnly) inactive, B houseOnly and loaded: B is held and the
                // scan stops; if A later loads it is shown first.
                if (!pending || !entry.getNode().houseOnly) {
                    showChild(entry);
                    return;
                }
                break;
            }
        }
        if (count != entries.size()) {
            return;
        }
        completeBest();
    }

    @Override
    public void run() {
        // Clears the timeout, delayed starts, entry state and load positions left by the previous
        // round.
        reset();
        running = true;
        finished = false;
        for (final ChainItem<T> adNode : entries) {
            adNode.setListener(this);
            if (adNode.getDelay() > 0) {
                handler.postDelayed(adNode, adNode.getDelay());
            } else {
                // Starting inline can fire callbacks that finish the round before the loop ends,
                // hence the check below.
                adNode.run();
            }
        }
        if (finished) {
            return;
        }
        if (isPaused()) {
            // we don't schedule timeout
            return;
        }
        // Example: first round gives waitTime; after an ad has shown, preload true gives
        // preWaitTime; FCFS gives -1, so nothing is posted.
        int delay = getWaitDelay();
        if (delay >= 0) {
            handler.postDelayed(checkLoaded, delay);
        }
    }

    private void cancelEntries() {
        for (final ChainItem<T> adNode : entries) {
            handler.removeCallbacks(adNode);
        }
    }

    private int getWaitDelay() {
        if (fcfsMode) {
            return -1;
        }
        return initial ? waitTime : preload ? preWaitTime : waitTime;
    }

    /**
     * Returns the tail of the chain, or null when head is null.
     */
    private AdNode<T> findLast() {
        AdNode<T> node = head, next = null;
        while (node != null) {
            next = node.next;
            if (next == null) {
                return node;
            }
            node = next;
        }
        return null;
    }

    private void resetEntries() {
        for (final ChainItem<T> adNode : entries) {
            adNode.reset();
        }
    }

    boolean isPaused() {
        return paused;
    }

    void reset() {
        timeoutReached = false;
        handler.removeCallbacks(checkLoaded);
        cancelEntries();
        resetEntries();
        loadPositions.clear();
    }

    @Override
    public void onAdLoaded(ChainItem<T> child, Ad2 ad) {
        // Results that arrive while paused are dropped; the round picks up only on later events or
        // the timeout.
        if (isPaused()) {
            return;
        }
        tryShowNext();
    }

    @Override
    public void onAdFailedToLoad(ChainItem<T> child, Ad2 ad, int loadPosition) {
        if (isPaused()) {
            return;
        }
        // Saved so completeBest can pass the last node's position to the listener.
        loadPositions.put(ad.getId(), loadPosition);
        tryShowNext();
    }

    @Override
    public void onAdConfigChanged(ChainItem<T> child) {
        if (listener != null) {
            listener.onAdConfigChanged(child.getNode());
        }
    }

    @Override
    public void onAdCompleted(ChainItem<T> child, Ad2 ad) {
        // The field is typed AdListener, so richer events are forwarded only to an
        // AdEventListener; the check also skips a null listener.
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdCompleted(child.getNode(), ad);
        }
    }

    @Override
    public void onAdStarted(ChainItem<T> child, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdStarted(child.getNode(), ad);
        }
    }

    @Override
    public void onAdOpened(ChainItem<T> child, Ad2 ad) {
        if (listener != null) {
            listener.onAdOpened(child.getNode(), ad);
        }
    }

    @Override
    public void onAdImpression(ChainItem<T> child, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdImpression(child.getNode(), ad);
        }
    }

    @Override
    public void onAdSkipped(ChainItem<T> child, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdSkipped(child.getNode(), ad);
        }
    }

    @Override
    public void onAdClicked(ChainItem<T> child, Ad2 ad) {
        if (listener != null) {
            listener.onAdClicked(child.getNode(), ad);
        }
    }

    @Override
    public void onAdClosed(ChainItem<T> child, Ad2 ad) {
        if (listener != null) {
            listener.onAdClosed(child.getNode(), ad);
        }
    }

    private void completeBest() {
        finish(false);
        if (listener != null) {
            AdNode<T> last = findLast();
            if (last != null) {
                // Reports the round's failure through the chain's last node.
                listener.onAdFailedToLoad(last, last.ad, loadPositions.get(last.ad.getId()));
            }
        }
    }

    private void showChild(ChainItem<T> entry) {
        finish(true);
        if (listener != null) {
            listener.onAdLoaded(entry.getNode(), entry.getNode().ad);
        }
    }

    /**
     * Shared by success and failure; only a shown ad ends the first round and FCFS mode.
     */
    private void finish(boolean isAdShowing) {
        running = false;
        finished = true;
        timeoutReached = false;
        if (isAdShowing) {
            initial = false;
            fcfsMode = false;
        }
        handler.removeCallbacks(checkLoaded);
        cancelEntries();
    }

    private Runnable checkLoaded = new Runnable() {
        @Override
        public void run() {
            AppLogger.logInfo("ParallelAdProcessor", "time to check loaded ad");
            // From now on, inactive entries no longer block lower ones in ordered mode.
            timeoutReached = true;
            tryShowNext();
        }
    };

    private void readConfig(DeviceClassificationType config, JSONObject jsonObject) {
        // A device-class suffixed key, such as waitTime plus the suffix, overrides the plain key
        // when present.
        String subfix = config.getKeySuffix();
        if (jsonObject.has("waitTime" + subfix)) {
            waitTime = jsonObject.optInt("waitTime" + subfix, -1);
        } else {
            waitTime = jsonObject.optInt("waitTime", -1);//in ms
        }
        if (jsonObject.has("preWaitTime" + subfix)) {
            preWaitTime = jsonObject.optInt("preWaitTime" + subfix, -1);
        } else {
            preWaitTime = jsonObject.optInt("preWaitTime", -1);//in ms
        }
        if (jsonObject.has("useFCFS" + subfix)) {
            fcfsMode = jsonObject.optBoolean("useFCFS" + subfix, false);
        } else {
            fcfsMode = jsonObject.optBoolean("useFCFS", false);
        }

    }

    private List<ChainItem<T>> buildEntries(AdNode<T> head) {
        List<ChainItem<T>> createdEntries = new LinkedList<>();
        AdNode<T> node = head;
        while (node != null) {
            ChainItem<T> entry = new ChainItem<>(node);
            createdEntries.add(entry);
            node = node.next;
        }
        return createdEntries;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Scheduling is unchanged here; the flag only takes effect in later run() calls and callbacks.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
