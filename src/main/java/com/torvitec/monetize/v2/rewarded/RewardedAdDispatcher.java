/*
 * Fans out events from a RewardedAdController's ad nodes to the controller's pending listener set,
 * posting each broadcast through a main-thread handler. It also drives the controller: a failed
 * node first asks the controller to move to the next node, clicks and final failures trigger
 * preloadAd, and a close restarts loading an idle proxy ad. Load and failure events are filtered
 * by the controller's getLoadState value.
 */
package com.torvitec.monetize.v2.rewarded;

import android.os.Looper;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.utils.MainThreadHandler;

import java.util.Set;

public class RewardedAdDispatcher extends RewardedAdAdapter<RewardedAd> {
    private RewardedAdController config;
    private MainThreadHandler handler;

    public RewardedAdDispatcher(RewardedAdController controller) {
        config = controller;
        handler = new MainThreadHandler(Looper.getMainLooper());
    }

    @Override
    public void onAdLoaded(final AdNode<RewardedAd> node, final Ad2 impression) {
        // Load callbacks are dropped while the controller reports load state 2.
        if (config.getLoadState() == 2) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Listeners are fetched from the controller when the runnable runs, not when the
                // event arrives.
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onAdLoaded(node, impression);
                }
            }
        });
    }

    @Override
    public void onAdClicked(final AdNode<RewardedAd> node, final Ad2 impression) {
        // Clicks are routed through onClicked with the node's ad, so broadcasting and the preload
        // are handled in one place.
        onClicked(node.ad, impression);
    }

    @Override
    public void onAdClosed(final AdNode<RewardedAd> node, final Ad2 impression) {
        // When the controller's loaded and active flags are both set, a proxy ad that is neither
        // loaded nor loading is reloaded right after it closes.
        if (config.isLoaded() && config.isActive()) {
            Ad2 ad = node.ad;
            if (ad instanceof ProxyRewardedAd && ((ProxyRewardedAd) ad).isReady()) {
                ad.load();
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onAdClosed(node, impression);
                }
            }
        });
    }

    private Set<RewardedAdAdapter> getListeners() {
        return config.getPending();
    }

    private void runOnMain(Runnable runnable) {
        handler.execute(runnable);
    }

    @Override
    public void onClicked(final RewardedAd ad, final Ad2 impression) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onClicked(ad, impression);
                }
            }
        });
        // preloadAd runs on the caller's thread, outside the posted runnable.
        config.preloadAd(true);
    }

    @Override
    public void onAdOpened(final AdNode<RewardedAd> node, final Ad2 impression) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onAdOpened(node, impression);
                }
            }
        });
    }

    @Override
    public void onAdConfigChanged(final AdNode<RewardedAd> node) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onAdConfigChanged(node);
                }
            }
        });
    }

    @Override
    public void onLoaded(final RewardedAd ad, final Ad2 impression,
                         final com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onLoaded(ad, impression, rewardItem);
                }
            }
        });
    }

    @Override
    public void onFailed(final RewardedAd ad, final Ad2 impression, final int errorCode) {
        // Reward-level failures are forwarded only while the load state is 1.
        if (config.getLoadState() != 1) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onFailed(ad, impression, errorCode);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(final AdNode<RewardedAd> node, final Ad2 impression, final int errorCode) {
        // If the controller can move on to another node, the failure stays internal and no
        // listener hears it.
        if (config.preloadNext(node)) {
            return;
        }
        if (config.getLoadState() != 1) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (RewardedAdAdapter listener : getListeners()) {
                    listener.onAdFailedToLoad(node, impression, errorCode);
                }
            }
        });
        // Reached only when no further node was tried and the load state is 1; the preload is
        // requested after the broadcast is handed to the handler.
        config.preloadAd(false);
    }
}
