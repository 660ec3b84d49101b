// Stand-in for Google Mobile Ads (AdMobAdapter), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
