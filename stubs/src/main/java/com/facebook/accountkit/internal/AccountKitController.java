// Stand-in for the Account Kit SDK's initializer (com.facebook.accountkit, discontinued): keeps the
// app's NetworkApi, through which the phone screens and the login SDK send their requests.
package com.facebook.accountkit.internal;

import android.content.Context;

import app.network.NetworkApi;

public final class AccountKitController {

    private static NetworkApi networkApi;

    public static void initialize(Context context, NetworkApi api) {
        networkApi = api;
    }

    public static NetworkApi getNetworkApi() {
        return networkApi;
    }
}
