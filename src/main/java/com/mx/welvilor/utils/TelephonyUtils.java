/*
 * Answers two telephony questions for a Context, each catching exceptions and returning a fixed
 * fallback instead.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Telephony helpers.
 */
public class TelephonyUtils {

  public static boolean hasSimCard(Context context) {
    boolean hasSimCard = false;
    try {
      TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
      if (telephonyManager != null) {
        int simState = telephonyManager.getSimState();
        // Absent and unknown states count as no card, and any other state, such as locked or
        // ready, counts as present; any exception leaves false.
        if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN)
          hasSimCard = true;
      }
    } catch (Exception e) {
    }
    return hasSimCard;
  }

  public static boolean hasTelephony(Context context) {
    boolean hasTelephony;
    try {
      PackageManager packageManager = context.getPackageManager();
      hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    } catch (Exception e) {
      // When the feature check throws, the device is assumed to have telephony.
      hasTelephony = true;
    }
    return hasTelephony;
  }

}
