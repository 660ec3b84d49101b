// Stand-in for Google Mobile Ads (MediationExtrasReceiver), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
