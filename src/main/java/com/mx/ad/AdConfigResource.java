/*
 * Holds one integer resource id that AdSdkInitializer passes to setResId.
 */
package com.mx.ad;

public final class AdConfigResource {

    public static final int localadconfig = 2131886082;

}
