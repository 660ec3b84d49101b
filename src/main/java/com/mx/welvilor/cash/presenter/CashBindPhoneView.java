package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.CashView;
import com.mx.welvilor.cash.bean.CashAccountBind;

/**
 * Told when binding is cancelled, fails or returns its result.
 */
public interface CashBindPhoneView extends CashView {
  void onVerifyCancelled();

  void onVerifyFailed();

  void onBindResult(CashAccountBind bindResult);
}
