/*
 * Passes NetworkEvent objects posted on the default EventBus to a Callback on the main thread. The
 * registered flag makes repeated register or unregister calls do nothing, and release clears the
 * callback and then unregisters. isNetworkAvailable is a standalone static check of the active
 * network.
 */
package com.mx.welvilor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class NetworkStateWatcher {

    private Callback callback;
    private boolean registered;

    public NetworkStateWatcher(Context context, Callback callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
        unregister();
    }

    public void register() {
        // Without this guard, a second EventBus registration of the same subscriber would throw.
        if (registered) {
            return;
        }
        registered = true;
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted NetworkEvent while the watcher is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkEvent event) {
        callback.onNetworkChanged(event.previous, event.current);
    }

    /**
     * Returns true when a network is connected or connecting. Any exception, such as a missing
     * connectivity service leaving cm null, gives true rather than false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && (networkInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            return true;
        }
    }


    public interface Callback {
        void onNetworkChanged(Pair<Integer, Boolean> old, Pair<Integer, Boolean> current);
    }

}
