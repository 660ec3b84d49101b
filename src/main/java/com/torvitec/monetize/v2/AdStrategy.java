package com.torvitec.monetize.v2;

import com.torvitec.monetize.v2.admob.NativeAdFactory;
import com.torvitec.monetize.v2.loader.AdRequest;

/**
 * Extra parameters for house-ad requests and for the urls their clicks open. DEFAULT adds none.
 */
public interface AdStrategy {
    AdStrategy DEFAULT = new AdStrategy() {
        @Override
        public AdRequest getRequestParams(NativeAdFactory factory, String placementId) {
            return null;
        }

        @Override
        public AdRequest buildUrlParams(NativeAdFactory factory, String adId) {
            return null;
        }
    };

    AdRequest getRequestParams(NativeAdFactory factory, String placementId);

    AdRequest buildUrlParams(NativeAdFactory factory, String adId);
}
