package com.torvitec.login.verify;

/**
 * Result of a phone verification; onSucceed receives the token the verify URL answered with.
 */
public interface IVerifyCallback {

    void onCancelled();

    void onFailed();

    void onSucceed(String token);
}
