package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.Releasable;
import com.mx.welvilor.cash.bean.CashAccount;

/**
 * Receives the checked account or an error message, and can be released by its owner.
 */
public interface CashAccountPresenter extends Releasable {

  void onAccountChecked(CashAccount account, String errorMessage);
}
