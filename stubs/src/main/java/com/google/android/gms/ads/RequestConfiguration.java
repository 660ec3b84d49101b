// Stand-in for Google Mobile Ads (RequestConfiguration), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    RequestConfiguration() {
    }

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
