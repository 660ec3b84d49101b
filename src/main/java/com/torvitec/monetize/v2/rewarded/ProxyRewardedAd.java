/*
 * Presents an Interstitial as a RewardedAd. Control and query calls go straight to the wrapped
 * interstitial, and the constructor registers the proxy as that ad's listener. Each event the
 * proxy receives is re-posted onto the main thread and forwarded to the stored AdListener, with
 * the proxy as the source ad. Closing the interstitial counts as earning the reward: the rewarded
 * listener gets onLoaded with the default reward item before the close is forwarded. Load failures
 * reach both listeners.
 */
package com.torvitec.monetize.v2.rewarded;

import android.os.Handler;
import android.os.Looper;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.interstitial2.Interstitial;

import org.json.JSONObject;

public class ProxyRewardedAd implements RewardedAd, AdListener<Ad2>, ConfigListener {
    private Interstitial ad;
    /**
     * Bound to the main looper, so forwarded callbacks run on the UI thread whichever thread the
     * interstitial reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the reward on close and load failures; set through the RewardedListener overload of
     * setListener.
     */
    private RewardedListener rewardedListener;
    private AdListener adListener;

    public ProxyRewardedAd(Interstitial ad) {
        this.ad = ad;
        // Registers the proxy so that events of the wrapped ad arrive here to be translated.
        ad.setListener(this);
    }

    @Override
    public boolean isLoading() {
        return ad.isLoading();
    }

    @Override
    public void onAdClicked(Ad2 ad2, final Ad2 impression) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // The proxy, not the wrapped ad, is passed as the source, so listeners see the
                    // RewardedAd they registered on.
                    adListener.onAdClicked(ProxyRewardedAd.this, impression);
                }
            }
        });
    }

    @Override
    public String getId() {
        return ad.getId();
    }

    @Override
    public String getType() {
        return ad.getType();
    }

    @Override
    public boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    public void onAdLoaded(Ad2 ad2, final Ad2 impression) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(ProxyRewardedAd.this, impression);
                }
            }
        });
    }

    @Override
    public JSONObject getConfig() {
        return ad.getConfig();
    }

    public boolean isReady() {
        // True only when the wrapped ad is neither loaded nor loading; RewardedAdDispatcher uses
        // this to decide whether to start a new load after a close.
        return !isLoaded() && !isLoading();
    }

    @Override
    public void setTimeout(int millis) {
        ad.setTimeout(millis);
    }

    @Override
    public <T extends RewardedAd> void setListener(RewardedListener<T> listener) {
        rewardedListener = listener;
    }

    @Override
    public void onAdClosed(Ad2 ad2, final Ad2 impression) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reward is delivered before the close event inside the same runnable, so a close
                // handler runs after the reward has been reported.
                if (rewardedListener != null) {
                    rewardedListener.onLoaded(ProxyRewardedAd.this, impression,
                            com.google.android.gms.ads.rewarded.RewardItem.DEFAULT_REWARD);
                }
                if (adListener != null) {
                    adListener.onAdClosed(ProxyRewardedAd.this, impression);
                }
            }
        });
    }

    @Override
    public void load() {
        ad.load();
    }

    @Override
    public void dismiss(Reason reason) {
        ad.dismiss(reason);
    }

    @Override
    public void onConfigReady(HeaderSource headerSource) {
        // The header source is passed on only when the wrapped interstitial also accepts config;
        // otherwise it is dropped.
        if (ad instanceof ConfigListener) {
            ((ConfigListener) ad).onConfigReady(headerSource);
        }
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        adListener = listener;
    }

    @Override
    public void onAdOpened(Ad2 ad2, final Ad2 impression) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened(ProxyRewardedAd.this, impression);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(Ad2 ad2, final Ad2 impression, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener != null) {
                    rewardedListener.onFailed(ProxyRewardedAd.this, impression, error);
                }
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ProxyRewardedAd.this, impression, error);
                }
            }
        });
    }

    @Override
    public void onAdConfigChanged(Ad2 ad2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdConfigChanged(ProxyRewardedAd.this);
                }
            }
        });
    }
}
