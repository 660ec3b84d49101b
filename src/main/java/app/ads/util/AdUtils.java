/*
 * Static helpers for the ad code: dp-to-pixel conversion, installer lookup, and passing errors and
 * messages to the listener in MxAdManager.listener. removeAdView reads
 * MxAdManager.adRemoveDelayMillis, so that field decides whether an ad view is removed at all.
 */
package app.ads.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torvitec.monetize.MxAdManager;

public class AdUtils {

    public static int dpToPx(Context context, float dp) {
        // Scales by the display density and truncates toward zero, so 10 dp at density 2.75 gives
        // 27.5 and returns 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getInstallerPackage(Context context) {
        String installerPackage = null;
        try {
            installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null and empty results both become "unknown", so callers always get a non-empty string.
        if (installerPackage == null || installerPackage.equals("")) {
            installerPackage = "unknown";
        }
        return installerPackage;
    }

    public static void logException(Throwable e) {
        // Read into a local once so the null check and the call use the same listener; with none
        // set, the throwable is dropped.
        MxAdManager.AdListener listener = MxAdManager.listener;
        if (listener != null) {
            listener.onAdException(e);
        }
    }

    public static void logMessage(String str) {
        MxAdManager.AdListener listener = MxAdManager.listener;
        if (listener != null) {
            listener.onAdStringReady(str);
        }
    }

    /**
     * Removes the view after a delay and swallows its clicks until then.
     */
    public static void removeAdView(View view){
        // A delay of zero or less, or a null view, leaves the view untouched.
        if (MxAdManager.adRemoveDelayMillis > 0 && view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The parent is read when the delay ends, not when the runnable is posted. A
                    // ViewGroup parent removes the view, any other parent only hides it, and a
                    // view with no parent is left alone.
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    } else if (parent != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }, MxAdManager.adRemoveDelayMillis);
            // Set right away, so clicks during the delay only log a warning; this replaces any
            // click listener the view already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("ADUtils", "ad click is suppressed for a while.");
                }
            });
        }
    }
}
