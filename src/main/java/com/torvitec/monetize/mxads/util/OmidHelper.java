/*
 * Sets up Open Measurement viewability sessions for ads. start activates the OMID SDK and
 * downloads the measurement script from the configured URL. On success it stores the script and
 * builds a Partner from the configured partner name and the app's version name. createAdSession
 * returns null until both exist. It then builds a native session context with one verification
 * script from the ad's viewability tracker, and a configuration for either video or native
 * display. The script and the partner are static, so every session shares them.
 */
package com.torvitec.monetize.mxads.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.iab.omid.library.mxplayerin.adsession.AdSession;
import com.iab.omid.library.mxplayerin.adsession.AdSessionConfiguration;
import com.iab.omid.library.mxplayerin.adsession.AdSessionContext;
import com.iab.omid.library.mxplayerin.adsession.CreativeType;
import com.iab.omid.library.mxplayerin.adsession.ImpressionType;
import com.iab.omid.library.mxplayerin.adsession.Owner;
import com.iab.omid.library.mxplayerin.adsession.Partner;
import com.iab.omid.library.mxplayerin.adsession.VerificationScriptResource;
import com.torvitec.monetize.network.HttpClient;
import com.torvitec.monetize.network.HttpClient.ResponseCallback;
import com.torvitec.monetize.network.ResponseHelper;
import com.torvitec.monetize.mxads.response.ad.ViewabilityTracker;

import app.omid.sdk.core.init.OmidInitializer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmidHelper {

    /**
     * Set by the download callback and null until then, which makes createAdSession return null.
     */
    public static String omSdkScript;
    private static Partner omSdkContext;

    private static VerificationScriptResource createVerificationScript(ViewabilityTracker tracker) throws MalformedURLException {
        // Parameters and vendor key are attached only when both are non-empty. For example, params
        // with an empty vendor key give a resource without parameters.
        if(TextUtils.isEmpty(tracker.getParams()) == false && TextUtils.isEmpty(tracker.getVendorKey()) == false){
            return VerificationScriptResource.createVerificationScriptResourceWithParameters(tracker.getVendorKey(), new URL(tracker.getUrl()), tracker.getParams());
        }
        // An invalid tracker URL throws MalformedURLException, which createAdSession catches.
        return VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(tracker.getUrl()));
    }

    public static void start(Application application) {
        // Runs before the script request and does not depend on whether the download succeeds.
        activate(application.getApplicationContext());
        // The URL comes from AdManager, which release fills before it calls this method.
        HttpClient.get(AdManager.getInstance().getOmSdkUrl(), String.class, new ResponseCallback() {
            @Override
            public void onError(int i, String str) {
            }

            @Override
            public void onSuccess(Object obj) {
                onScriptLoaded((String) obj);
            }

            private void onScriptLoaded(String resultStr) {
                omSdkScript = resultStr;
                try {
                    PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                    // Pairs the configured partner name with the app's versionName. If this
                    // throws, the script is stored but the partner is not set.
                    omSdkContext = Partner.createPartner(AdManager.getInstance().getOmPartnerName(), pInfo.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Object transform(Object response) {
                return ResponseHelper.identity(this, response);
            }
        });
    }

    /**
     * Returns null when setup is incomplete, when the SDK rejects an argument, or when the tracker
     * URL is malformed; callers must handle null.
     */
    public static AdSession createAdSession(Context context,ViewabilityTracker tracker, boolean isVideo) {
        AdSession adSession=null;
        try {
            if (omSdkContext == null || omSdkScript == null) {
                return null;
            }
            // Activation is repeated for each session, using the application context.
            activate(context.getApplicationContext());
            AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(omSdkContext,omSdkScript,createVerificationList(tracker),
                    AdManager.getInstance().getConfigLocale(), AdManager.getInstance().getConfigPackageName());
            // Video ads use creative type VIDEO with native media events; other ads use
            // NATIVE_DISPLAY with no media events owner. Impressions count from begin to render,
            // and the final false is the isolate-verification-scripts flag.
            AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(isVideo?CreativeType.VIDEO:CreativeType.NATIVE_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, isVideo?Owner.NATIVE:Owner.NONE, false);
            adSession = AdSession.createAdSession(config,adSessionContext);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return adSession;
    }

    private static List<VerificationScriptResource> createVerificationList(ViewabilityTracker viewabilityTracker) throws MalformedURLException  {
        List<VerificationScriptResource> scripts = new ArrayList<>();
        // The list holds exactly one script, built from the given tracker.
        scripts.add(createVerificationScript(viewabilityTracker));
        return scripts;
    }

    private static void activate(Context context) {
        // Passes the application context, whatever context the caller gave.
        OmidInitializer.activate(context.getApplicationContext());
    }
}
