// Stand-in for Google Mobile Ads (PublisherAdRequest), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Date;
import java.util.List;

/**
 * Every builder setter ignores its argument and build returns an empty request, unlike Google
 * Mobile Ads, whose request carries the targeting, extras and flags that were set.
 */
public final class PublisherAdRequest {
    PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public Builder setPublisherProvidedId(String id) {
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
