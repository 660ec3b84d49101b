/*
 * Receives the outcome of a cash-out account bind as a CashAccountBind.
 */
package com.mx.welvilor.cash.callback;

import com.mx.welvilor.cash.bean.CashAccountBind;

public interface CashAccountBindCallback {
    void onBindResult(CashAccountBind result);
}
