package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.CashView;
import com.mx.welvilor.cash.bean.CashAccountVerifyResponse;

/**
 * View contract that toggles loading and displays the verification response.
 */
public interface CashVerifyPresenter extends CashView {
  void showLoading();

  void hideLoading();

  void showVerifyResult(CashAccountVerifyResponse response);
}
