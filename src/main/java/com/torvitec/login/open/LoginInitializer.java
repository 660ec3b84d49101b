/*
 * Forwards the context and network API to UserManager.init so login setup runs from one static
 * call.
 */
package com.torvitec.login.open;

import android.content.Context;

import app.network.NetworkApi;

public class LoginInitializer {

    /**
     * 调用 UserManager.init 进行初始化
     */
    public static void initialize(Context context, NetworkApi api) {
        UserManager.init(context, api);
    }
}
