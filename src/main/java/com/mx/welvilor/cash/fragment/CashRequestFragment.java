/*
 * Shows the user's cash-out account, a stored phone number, and lets them add or change it through
 * phone verification. updateAccount is called from outside; it stores the CashAccount and sets the
 * text, the icon, hasAccount and accountAction. Clicks go through onEditAccount. With no account
 * it starts verification at once. With an account it first shows a FreezeDialog whose proceed
 * action starts verification, or a toast when isRemainFreezeAccount() is true. The
 * CashAccountVerifier created in onViewCreated runs the verification and calls back onBindResult,
 * onVerifyFailed or onVerifyCancelled. A successful bind updates the local account and is passed
 * on to the hosting CashCenterActivity.
 */
package com.mx.welvilor.cash.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mx.welvilor.cash.activity.CashCenterActivity;
import com.mx.welvilor.cash.bean.CashAccount;
import com.mx.welvilor.cash.bean.CashAccountBind;
import com.mx.welvilor.cash.callback.CashAccountBindCallback;
import com.mx.welvilor.cash.dialog.FreezeDialog;
import com.mx.welvilor.cash.presenter.CashAccountPresenter;
import com.mx.welvilor.cash.presenter.CashBindPhoneView;
import com.mx.welvilor.cash.verify.CashAccountVerifier;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.ToastUtils;
import com.next.innovation.takatak.lite.R;

public class CashRequestFragment extends Fragment implements View.OnClickListener,
        CashBindPhoneView {

    private TextView notesText;
    private TextView accountText;
    private ImageView editIcon;
    /**
     * The host activity, set in onAttach; successful bind results are forwarded to it.
     */
    private CashAccountBindCallback cashCenterCallback;
    private CashAccountPresenter accountPresenter;
    private CashAccount cashAccount;
    /**
     * True only when the last updateAccount that reached the views had a non-empty paytm; it
     * decides between binding directly and showing the freeze dialog first.
     */
    private boolean hasAccount;
    /**
     * "add" or "change", set by updateAccount and sent with each analytics event; it stays null
     * until updateAccount has run with a context.
     */
    private String accountAction;

    public static CashRequestFragment newInstance() {
        return new CashRequestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cash_request, container, false);
    }


    @Override
    public void onVerifyFailed() {
        // Verification failure from the verifier; shows the generic failed-verification toast.
        ToastUtils.showToast(getResources().getString(R.string.cash_out_verify_account_failed_toast));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the verifier and nulls it, so later clicks cannot start a new verification.
        if (accountPresenter != null) {
            accountPresenter.onDestroy();
            accountPresenter = null;
        }
    }

    /**
     * The edit icon always opens editing; the account text does so only while no account is bound.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cash_edit_account) {
            onEditAccount();
        } else if (id == R.id.tv_cash_account) {
            if (!hasAccount) {
                onEditAccount();
            }
        }
    }

    private void onEditAccount() {
        // With no account there is nothing to warn about, so binding starts right away.
        if (!hasAccount) {
            WelvilorAnalyticsLogger.INSTANCE.logAccountIdModifyClicked(accountAction);
            startBindPhone();
            return;
        }

        // The freeze dialog appears only when isRemainFreezeAccount() is false; otherwise the
        // freeze error toast is shown and nothing is logged.
        if (cashAccount != null && !cashAccount.isRemainFreezeAccount()) {
            WelvilorAnalyticsLogger.INSTANCE.logAccountIdModifyClicked(accountAction);
            FreezeDialog dialog = FreezeDialog.newInstance(cashAccount.getFreezeTime());
            if (!dialog.isAdded()) {
                dialog.showDialog(getChildFragmentManager());
                // Proceeding from the dialog starts the same bind flow as the no-account path.
                dialog.setOnProceedListener(this::startBindPhone);
            }
        } else {
            ToastUtils.showToast(getResources().getString(R.string.cash_out_error_freeze));
        }
    }

    private void startBindPhone() {
        // After onDestroy the presenter is null, so this does nothing. It also does nothing while the
        // activity is gone or finishing.
        if (accountPresenter != null && getActivity() != null && !getActivity().isFinishing()) {
            accountPresenter.verifyAccount(cashAccount, "bind_phone");
        }
    }

    /**
     * Both clickable views share this fragment's onClick, which tells them apart by view id.
     */
    private void initViews(View view) {
        notesText = view.findViewById(R.id.tv_cash_notes);
        accountText = view.findViewById(R.id.tv_cash_account);
        editIcon = view.findViewById(R.id.iv_cash_edit_account);
        accountText.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Released and set to null in onDestroy.
        accountPresenter = new CashAccountVerifier(this, getActivity());
        initViews(view);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other host throws at attach time, so this fragment can only live inside
        // CashCenterActivity.
        if (context instanceof CashCenterActivity) {
            cashCenterCallback = (CashCenterActivity) context;
        } else {
            throw new IllegalArgumentException("error");
        }
    }

    /**
     * Expects "<code>_<number>" and splits it at the first underscore, e.g. "91_12345" becomes
     * "+91 12345".
     */
    private String formatPhone(String phone) {
        return "+" + phone.substring(0, phone.indexOf("_"))
                + " "
                + phone.substring(phone.indexOf("_") + 1);
    }

    /**
     * Stores the account even when the fragment has no context, but then skips every view update,
     * including hasAccount and accountAction.
     */
    public void updateAccount(CashAccount account) {
        this.cashAccount = account;
        if (getContext() == null) {
            return;
        }

        // A non-empty paytm counts as bound: the edit icon, white formatted number and action
        // "change". Otherwise the add icon, gray placeholder text and action "add".
        if (account != null && !TextUtils.isEmpty(account.paytm)) {
            editIcon.setImageResource(R.drawable.ic_cash_center_edit);
            accountText.setText(formatPhone(account.paytm));
            accountText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            hasAccount = true;
            accountAction = "change";
        } else {
            editIcon.setImageResource(R.drawable.ic_cash_center_add);
            accountText.setText(R.string.cash_center_no_account);
            accountText.setTextColor(ContextCompat.getColor(getContext(),
                                                            R.color.gray_text_a4));
            hasAccount = false;
            accountAction = "add";
        }
        // Notes change only when the account has a non-empty note; otherwise the previous text
        // stays.
        if (account != null && !TextUtils.isEmpty(account.note)) {
            notesText.setText(account.note);
        }
    }

    @Override
    public void onBindResult(CashAccountBind result) {
        // A null result, for example when the verifier's parse gives nothing, gets the generic
        // failure toast.
        if (result != null) {
            if (result.isDone()) {
                // remainFreezeTime is divided by 60 twice with integer division, so 7200 logs "2"
                // and 5400 logs "1".
                String freezeTime = String.valueOf(result.remainFreezeTime / 60 / 60);
                WelvilorAnalyticsLogger.INSTANCE.logAccountIdModifySucceed(accountAction,
                                                                          cashAccount != null ? cashAccount.paytm : null,
                                                                          result.paytm,
                                                                          freezeTime);
                // Only paytm is replaced on the held account, after the old value was logged
                // above. Redrawing then sets hasAccount to true and the action to "change".
                if (cashAccount != null) {
                    cashAccount.paytm = result.paytm;
                    updateAccount(cashAccount);
                }
                // Passes the successful bind on to the host activity.
                if (cashCenterCallback != null) {
                    cashCenterCallback.onBindResult(result);
                }
            } else {
                WelvilorAnalyticsLogger.INSTANCE.logAccountIdModifyFail(accountAction,
                                                                       cashAccount != null ? cashAccount.paytm : null,
                                                                       result.paytm);
                // Prefers the server's error message and falls back to the generic toast when it
                // is empty.
                if (TextUtils.isEmpty(result.errorMsg)) {
                    ToastUtils.showToast(getResources().getString(
                            R.string.cash_out_verify_account_failed_toast));
                } else {
                    ToastUtils.showToast(result.errorMsg);
                }
            }

        } else {
            ToastUtils.showToast(getResources().getString(
                    R.string.cash_out_verify_account_failed_toast));
        }
    }

    /**
     * Cancelling verification leaves the screen unchanged.
     */
    @Override
    public void onVerifyCancelled() {

    }
}
