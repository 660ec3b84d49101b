package com.mx.welvilor.cash.presenter;

import com.mx.welvilor.cash.base.CashView;
import com.mx.welvilor.cash.bean.CashAccountBind;

/**
 * The loading state is toggled separately from delivering the bind result.
 */
public interface CashBindPhoneView extends CashView {
  void showLoading();

  void hideLoading();

  void showBindResult(CashAccountBind bindResult);
}
