package app.omid.sdk.core.init;

import android.content.Context;

import com.iab.omid.library.mxplayerin.Omid;

/**
 * Activates the OM SDK once per process before ad sessions are created.
 */
public final class OmidInitializer {

    public static void activate(Context context) {
        if (!Omid.isActive()) {
            Omid.activate(context);
        }
    }
}
