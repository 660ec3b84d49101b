/*
 * Slide-up confirmation dialog that shows a content string plus a freeze time, with cancel and
 * proceed buttons. Both buttons dismiss, but proceed also sets a flag. The OnProceedListener is
 * called from onDestroy, and only when that flag is set, so it runs after teardown rather than on
 * the tap. Any other dismissal calls nothing.
 */
package com.mx.welvilor.cash.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.welvilor.cash.bind.ClickThrottler;
import com.next.innovation.takatak.lite.R;

public class FreezeDialog extends SlideUpDialogFragment implements View.OnClickListener {

  /**
   * Kept only in a field, not in the arguments Bundle, so it must be set on the same instance that
   * is shown.
   */
  private OnProceedListener listener;

  private View contentView;

  private boolean proceedClicked;

  private String freezeTime;

  public static FreezeDialog newInstance(String time) {
    FreezeDialog fragment = new FreezeDialog();
    Bundle args = new Bundle();
    // This key must match the one read back in onCreateView().
    args.putString("CashFreezeTime", time);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Every dismissal path reaches this point. Only the proceed button sets the flag, and a null
    // listener is skipped.
    if (proceedClicked && listener != null) {
      listener.onProceed();
    }
  }

  /**
   * Uses contentView, so it depends on onCreateView() having inflated it first.
   */
  @Override
  protected void setupViews() {
    String freezeTimeHint = String.format(
        "%s%s",
        getResources().getString(R.string.cash_out_dialog_change_content),
        freezeTime);
    ((TextView) contentView.findViewById(R.id.cash_change_content)).setText(freezeTimeHint);

    contentView.findViewById(R.id.cash_change_cancel).setOnClickListener(this);
    contentView.findViewById(R.id.cash_change_proceed).setOnClickListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_cash_freeze_change_dialog, container);
    // Reset each time the view is created, so a flag left from an earlier view cannot trigger
    // onProceed.
    proceedClicked = false;
    Bundle bundle = getArguments();
    if (bundle != null) {
      freezeTime = bundle.getString("CashFreezeTime");
    }
    return contentView;
  }

  @Override
  public void onClick(View view) {
    if (ClickThrottler.isFastClick()) {
      return;
    }

    switch (view.getId()) {
      case R.id.cash_change_cancel:
        dismiss();
        break;
      case R.id.cash_change_proceed:
        // Set before dismiss() so that onDestroy sees it.
        proceedClicked = true;
        dismiss();
        break;
      default:
        break;
    }
  }

  public void setOnProceedListener(OnProceedListener listener) {
    this.listener = listener;
  }

  public interface OnProceedListener {
    void onProceed();
  }
}
