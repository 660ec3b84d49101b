/*
 * Watches system connectivity broadcasts and reports each change of network state to a Listener as
 * a pair of type code and roaming flag. start or register creates and registers one receiver on
 * the application context, and release unregisters it. For each broadcast, getNetworkState
 * recomputes the state. The listener is called only when that state differs from lastState, and it
 * receives the previously held currentState as the old value.
 */
package com.mx.welvilor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

public final class NetworkMonitor {

    private Context context;
    private Listener listener;
    private Pair<Integer, Boolean> currentState;
    private Pair<Integer, Boolean> lastState;

    private BroadcastReceiver receiver;

    public NetworkMonitor(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        startMonitoring(false);
    }

    public void register() {
        start();
    }

    /**
     * Unregisters the receiver; a later register starts monitoring again.
     */
    public void release() {
        // Does nothing when no receiver exists. An exception from unregisterReceiver is printed
        // and swallowed, and the receiver is cleared either way so a later start can register a
        // fresh one.
        if (receiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    /**
     * Returns at once while a receiver exists. With starter false, as start passes, lastState is
     * reset to the current state, so only a later change is reported. With starter true, the
     * earlier lastState is kept, so a change that happened while stopped is reported on the next
     * broadcast.
     */
    public void startMonitoring(boolean starter) {
        if (receiver != null) {
            return;
        }
        currentState = getNetworkState(context);
        if (!starter) {
            lastState = currentState;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Pair<Integer, Boolean> state = getNetworkState(context);
                // Pair.equals compares both members, so a change in roaming alone also notifies
                // the listener.
                if (!state.equals(lastState)) {
                    Pair<Integer, Boolean> old = currentState;
                    currentState = state;
                    lastState = currentState;
                    if (listener != null) {
                        listener.onNetworkChanged(old, state);
                    }
                }
            }
        };

        // The receiver is registered for the connectivity-change broadcast action. A registration
        // failure is printed and not rethrown.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.getApplicationContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Codes follow the Listener comment: -1 for no connection, 0 for Wi-Fi, 40 for LTE or newer,
     * 30 for the listed 3G subtypes, and 10 for everything else. The roaming flag is read from
     * TelephonyManager only for codes 30 and 40. An exception from getActiveNetworkInfo is ignored
     * and treated as no network.
     */
    public static Pair<Integer, Boolean> getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
        } catch (Exception ignored) {

        }
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return new Pair<>(-1, false);
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return new Pair<>(0, false);
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int netWorkType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Subtypes numbered above IWLAN also count as the 4G class; for example,
            // NETWORK_TYPE_NR gives 40.
            if (netWorkType == TelephonyManager.NETWORK_TYPE_LTE || netWorkType > TelephonyManager.NETWORK_TYPE_IWLAN) {
                // LTE 属于 4G
                return new Pair<>(40, telephonyManager.isNetworkRoaming() ? true : false);
            } else if (netWorkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || netWorkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || netWorkType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || netWorkType == TelephonyManager.NETWORK_TYPE_HSPA
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || netWorkType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || netWorkType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || netWorkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                return new Pair<>(30, telephonyManager.isNetworkRoaming() ? true : false);
            }
        }
        // Ethernet, other transports and unlisted mobile subtypes such as GPRS or EDGE end here as
        // 10 with roaming false.
        return new Pair<>(10, false);
    }




    public interface Listener {
        /**
         * 当网络状态发生变化时会被调用，其中：
         * 使用-1表示无网络连接，使用0表示wifi，使用10表示2G或其他网络，使用30表示3G，使用40表示LTE(4G)，Boolean表示Roaming
         */
        void onNetworkChanged(Pair<Integer, Boolean> oldState, Pair<Integer, Boolean> newState);
    }

}
