/*
 * No-op base for LoginDismissListener; onPrepareRequest returns false, so subclasses override only
 * the callbacks they need.
 */
package com.mx.welvilor.listener

import com.torvitec.login.model.UserInfo

open class LoginCallbackAdapter : LoginDismissListener {
    override fun onDismiss() {}
    override fun onPrepareRequest(): Boolean = false
    override fun onCancelled() {}
    override fun onFailed() {}
    override fun onSucceed(info: UserInfo?) {}
}
