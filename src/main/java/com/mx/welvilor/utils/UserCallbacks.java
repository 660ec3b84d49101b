package com.mx.welvilor.utils;

/**
 * No-op handling of user info callbacks.
 */
public final class UserCallbacks {

    /**
     * Does nothing; the callback is neither invoked nor stored.
     */
    public static void ignoreCallback(UserUtils.UserInfoCallback callback) {
    }

}
