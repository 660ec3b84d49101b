/*
 * Full-screen activity for an ad handed over through the static pendingAd field. With no pending
 * ad it closes right after setting its layout. onDestroy clears pendingAd, so the handed-over ad
 * is not held beyond this activity.
 */
package com.torvitec.monetize;

import com.next.innovation.takatak.lite.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.log.AppLogger;

import com.torvitec.monetize.v2.interstitial2.PlaceholderInterstitial;
import com.torvitec.monetize.v2.panel.AdView;

public class MxInterstitialAdActivity extends Activity {

    /**
     * Static hand-off slot, read in onCreate and reset to null in onDestroy.
     */
    public static PlaceholderInterstitial pendingAd;

    private PlaceholderInterstitial adController;
    private AdView adSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logWarning("test", "onCreate");
        setContentView(R.layout.activity_native_full_screen_ad);
        if (pendingAd != null) {
            pendingAd.getAdView();
            throw null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        AppLogger.logWarning("test", "test onDestroy");
        if (adController != null) {
            adController.onAdUpdated(adSession);
            throw null;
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
