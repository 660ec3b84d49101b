// Stand-in for Google Mobile Ads (PublisherAdViewOptions), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads.formats;

public final class PublisherAdViewOptions {
    PublisherAdViewOptions() {
    }

    public static final class Builder {
        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions();
        }
    }
}
