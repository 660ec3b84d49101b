/*
 * Works out the mobile country code once, in a static initialiser that runs on the class's first
 * use, from the telephony service's network and SIM operator strings. getMcc only returns the
 * stored value, which stays 0 when neither source yields a fully parsed code or when any exception
 * is thrown while reading them.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;

public final class OperatorCode {

    private static int mcc = 0;
    /**
     * 65535 is the starting value of both MNC fields; the selection at the end treats a source
     * whose MNC still holds it as unusable.
     */
    private static int networkMnc = 65535;
    private static int simMnc = 65535;
    private static int networkMcc = 0;
    private static int simMcc = 0;

    static  {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)BaseApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String operator;
                // The first three digits are the MCC and the rest the MNC, so "310260" gives 310
                // and 260; strings of three chars or fewer are skipped.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    operator = telephonyManager.getNetworkOperator();
                    // MCC and MNC are parsed one after the other, so for "310ab" networkMcc
                    // becomes 310 but the MNC parse fails, leaving networkMnc at its start value
                    // and the network source rejected.
                    if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                        try {
                            networkMcc = Integer.parseInt(operator.substring(0, 3));
                            networkMnc = Integer.parseInt(operator.substring(3));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                // The SIM operator is read only when the SIM is ready, whatever the phone type.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    operator = telephonyManager.getSimOperator();
                    if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                        try {
                            simMcc = Integer.parseInt(operator.substring(0, 3));
                            simMnc = Integer.parseInt(operator.substring(3));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Prefer the network's country code, fall back to the SIM's.
        if (networkMnc != 65535 && networkMcc != 0) {
            mcc = networkMcc;
        } else if (simMnc != 65535 && simMcc != 0) {
            mcc = simMcc;
        }

    }


    public static int getMcc() {
        return mcc;
    }
}
