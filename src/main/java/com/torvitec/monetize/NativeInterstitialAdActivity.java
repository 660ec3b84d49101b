/*
 * Shows a native ad as a full-screen interstitial. The ad arrives through the static pendingAd
 * field, which must be set before the activity starts and is cleared in onDestroy. onCreate takes
 * the ad, reports the impression, then builds the ad view into the layout's ad container. Tapping
 * the root outside the ignore region, or tapping the ad's close button, finishes the activity.
 * onDestroy then reports the dismissal to the same ad.
 */
package com.torvitec.monetize;

import com.next.innovation.takatak.lite.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.log.AppLogger;

import com.torvitec.monetize.v2.interstitial2.NativeInterstitialAd;
import com.torvitec.monetize.v2.panel.AdView;

public class NativeInterstitialAdActivity extends Activity {

    public static NativeInterstitialAd pendingAd;

    private NativeInterstitialAd interstitialAd;
    private AdView adView;


    /**
     * Any failure while finding views or creating the ad view is printed and closes the activity.
     */
    private void setupAdView() {
        try {
            final ViewGroup rootView = findViewById(R.id.root_view);
            final ViewGroup contentView = rootView.findViewById(R.id.ad_container);
            final ViewGroup interceptView = rootView.findViewById(R.id.ignore_region);
            final View view = adView.createView(rootView, true);
            // A click listener here consumes taps on this region, so they never reach the root's
            // listener, which would close the ad.
            interceptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
            // A tap that lands on the root itself closes the activity.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // A null view leaves the container empty but keeps the activity open, and it can still
            // be closed by tapping the root.
            if (view != null) {
                // If the ad view has no view with this id, the lookup returns null, and the catch
                // below then closes the activity.
                view.findViewById(R.id.native_ad_close_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Wraps the ad's content and centres it inside the container.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                view.setLayoutParams(lp);
                contentView.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logWarning("test", "onCreate");
        setContentView(R.layout.activity_native_interstitial_ad);
        // A non-null savedInstanceState means the activity is being recreated, so it closes
        // instead of showing the ad and reporting an impression a second time.
        if (pendingAd == null || pendingAd.getWrappedAd() == null || savedInstanceState != null) {
            finish();
            return;
        }
        interstitialAd = pendingAd;
        adView = interstitialAd.getWrappedAd();
        // onAdOpened is called before the view is built, so it fires even if setupAdView then fails
        // and finishes.
        interstitialAd.notifyImpressed(adView);
        setupAdView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logWarning("test", "test onPause");
    }

    @Override
    protected void onDestroy() {
        AppLogger.logWarning("test", "test onDestroy");
        // interstitialAd is set only once the ad was shown, so onAdClosed never follows a skipped
        // show.
        if (interstitialAd != null) {
            interstitialAd.notifyDismissed(adView);
        }
        pendingAd = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logWarning("test", "onNewIntent");
    }
}
