package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.CashView;
import com.mx.welvilor.cash.bean.CashAccountVerifyResponse;

/**
 * View contract told when verification is cancelled, fails or returns its response.
 */
public interface CashVerifyPresenter extends CashView {
  void onVerifyCancelled();

  void onVerifyFailed();

  void onVerifyResult(CashAccountVerifyResponse response);
}
