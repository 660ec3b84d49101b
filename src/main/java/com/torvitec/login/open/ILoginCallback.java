package com.torvitec.login.open;

import com.torvitec.login.model.UserInfo;

/**
 * Result of a login. onPrepareRequest runs before the login request is sent; returning true tells
 * the SDK the caller shows its own progress.
 */
public interface ILoginCallback {

    void onCancelled();

    void onFailed();

    boolean onPrepareRequest();

    void onSucceed(UserInfo userInfo);
}
