/*
 * Extends the login callback interface with a notification for dismissal.
 */
package com.mx.welvilor.listener;

import com.torvitec.login.open.ILoginCallback;

public interface LoginDismissListener extends ILoginCallback {

    void onDismiss();
}
