/*
 * Carries the settings that one DefaultPlacement is built from. Callers fill an
 * InterstitialConfigBuilder through its chained setters and call build, which copies each builder
 * field into the public fields of a new config. Because the constructor is private, build is the
 * only way to obtain one. Later changes to the builder do not alter configs already built,
 * although objects such as the Bundle are shared by reference.
 */
package com.torvitec.monetize.v2.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.interstitial2.AdPlacement;

public class InterstitialConfig {

    public int priority;
    public int slot;
    public Bundle extras;
    public Context context;
    public AdListener<AdPlacement> listener;
    public String placement;
    public com.torvitec.monetize.v2.internal.AdParser loaderPolicy;
    public com.torvitec.monetize.v2.AdRequest adRequest;
    public com.torvitec.monetize.v2.panel.AdFactory trackingParams;
    /**
     * Defaults to false from the builder; the presenter never sets it, while the manager passes
     * its own flag.
     */
    public boolean autoShow;



    private InterstitialConfig(InterstitialConfigBuilder builder) {
        this.priority = builder.priority;
        // slot and trackingParams are copied from the builder, so the built
        // config carries them.
        this.slot = builder.slot;
        this.extras = builder.extras;
        this.context = builder.context;
        this.listener = builder.listener;
        this.placement = builder.placement;
        this.loaderPolicy = builder.loaderPolicy;
        this.trackingParams = builder.trackingParams;
        this.adRequest = builder.adRequest;
        this.autoShow = builder.autoShow;
    }

    /**
     * Unset builder fields keep Java defaults: zero for priority and slot, null for references,
     * and false for autoShow.
     */
    public static final class InterstitialConfigBuilder {
        private int priority;
        private int slot;
        private Bundle extras;
        private Context context;
        private AdListener<AdPlacement> listener;
        private String placement;
        private com.torvitec.monetize.v2.internal.AdParser loaderPolicy;
        private com.torvitec.monetize.v2.AdRequest adRequest;
        private com.torvitec.monetize.v2.panel.AdFactory trackingParams;
        private boolean autoShow = false;

       public InterstitialConfigBuilder() {
           // Empty constructor.
       }

       /**
        * Each setter overwrites the previous value and returns the same builder, so calls can be
        * chained in any order.
        */
       public InterstitialConfigBuilder setPriority(int val) {
           priority = val;
           return this;
       }

       public InterstitialConfigBuilder setSlot(int val) {
           slot = val;
           return this;
       }

       public InterstitialConfigBuilder setExtras(Bundle val) {
           extras = val;
           return this;
       }

       public InterstitialConfigBuilder setContext(Context val) {
           context = val;
           return this;
       }

       public InterstitialConfigBuilder setListener(AdListener<AdPlacement> val) {
           listener = val;
           return this;
       }

       public InterstitialConfigBuilder setPlacement(String val) {
           placement = val;
           return this;
       }

       public InterstitialConfigBuilder setLoaderPolicy(com.torvitec.monetize.v2.internal.AdParser val) {
           loaderPolicy = val;
           return this;
       }

       public InterstitialConfigBuilder setAdRequest(com.torvitec.monetize.v2.AdRequest val) {
           adRequest = val;
           return this;
       }

       public InterstitialConfigBuilder setTrackingParams(com.torvitec.monetize.v2.panel.AdFactory val) {
           trackingParams = val;
           return this;
       }

       public InterstitialConfigBuilder setAutoShow(boolean val) {
           autoShow = val;
           return this;
       }

       /**
        * Can be called repeatedly; each call yields an independent config holding the builder's
        * current values.
        */
       public InterstitialConfig build() {
          return new InterstitialConfig(this);
       }
   }


}
