/*
 * Reports a picked cash-out amount together with its list position.
 */
package com.mx.welvilor.cash.callback;

import com.mx.welvilor.cash.bean.CashOutAmount;

public interface CashOutAmountCallback {
    void onAmountSelected(CashOutAmount cashOutAmount, int position);
}
