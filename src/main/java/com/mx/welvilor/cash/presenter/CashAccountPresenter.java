package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.Releasable;
import com.mx.welvilor.cash.bean.CashAccount;

/**
 * Starts verification of an account for a verify type, and can be released by its owner.
 */
public interface CashAccountPresenter extends Releasable {

  void verifyAccount(CashAccount account, String verifyType);
}
