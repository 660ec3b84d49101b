/*
 * Receives the outcome of a bind: success with a result, failure, or cancel.
 */
package com.torvitec.login.bind;

/**
 * Bind phone number callback
 *
 */
public interface BindCallback {
  void onSuccess(String accessToken, boolean isRelogin);
  void onFailed(boolean isRelogin);
  void onCancelled();
}
