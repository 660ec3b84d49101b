/*
 * Immutable record of one network change, giving the states before and after it as pairs of type
 * code and roaming flag, the same form NetworkMonitor produces.
 */
package com.mx.welvilor.network;

import android.util.Pair;

public class NetworkEvent {

    public final Pair<Integer, Boolean> previous;
    public final Pair<Integer, Boolean> current;

    public NetworkEvent(Pair<Integer, Boolean> previous, Pair<Integer, Boolean> current) {
        this.previous = previous;
        this.current = current;
    }
}
