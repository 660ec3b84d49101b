/*
 * Shows a slide-up cash-out sheet for one CashAccount, lets the user pick one of its preset
 * amounts, verifies the account and then submits the withdrawal. The account comes from the
 * newInstance arguments or from saved state in onCreate. setupViews, which the base class calls
 * once the view exists, fills the amount list, the error texts and the daily-limit line. Picking
 * an amount in onAmountSelected enables submit, and a click runs requestVerification. On a
 * successful verification, animateOut rechecks the account and calls requestCashOut. The server
 * result goes to handleCashOutResult, which dismisses on success and reports either outcome to the
 * host through CashOutListener.
 */
package com.mx.welvilor.cash.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.cash.bean.CashAccount;
import com.mx.welvilor.cash.bean.CashAccountVerifyResponse;
import com.mx.welvilor.cash.bean.CashOutAmount;
import com.mx.welvilor.cash.bean.CashOutData;
import com.mx.welvilor.cash.bind.ClickThrottler;
import com.mx.welvilor.cash.callback.CashOutAmountCallback;
import com.mx.welvilor.cash.presenter.CashAccountPresenter;
import com.mx.welvilor.cash.presenter.CashVerifyPresenter;
import com.mx.welvilor.cash.verify.CashAccountVerifier;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SpacingItemDecoration;
import com.mx.welvilor.utils.ToastUtils;
import com.next.innovation.takatak.lite.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CashOutDialog extends SlideUpDialogFragment implements View.OnClickListener, CashVerifyPresenter, CashOutAmountCallback {
    private View rootView;
    /**
     * Preset amounts taken from the account; not null after setupViews, because loadAmounts
     * substitutes an empty list. Each item's selected flag is the only record of the user's
     * choice.
     */
    private List<CashOutAmount> amounts;
    private CashAccount cashAccount;
    private TextView infoText;
    private TextView submitButton;
    private TextView limitText;
    /**
     * Holds the text last chosen by showError, so the runnable it posts shows the most recent
     * message.
     */
    private String errorMessage;
    /**
     * Maps reject flags to localized messages; it is filled in setupViews and so is empty before
     * the view exists.
     */
    private ArrayMap<String, String> errorMessages = new ArrayMap<>();
    /**
     * Host callback set in onAttach and cleared in onDetach, so results that arrive after detach
     * reach no host.
     */
    private CashOutListener listener;
    private CashOutAmountAdapter amountAdapter;

    /**
     * Created in onCreateView with this dialog as the receiver of the verify callbacks.
     */
    private CashAccountPresenter verifyPresenter;

    public interface CashOutListener {
        void onCashOutSucceeded();

        void onCashOutFailed();
    }

    /**
     * Runs the submission step after a successful verification: it rechecks canCashOut, takes the
     * selected amount and starts the request. If no item is selected the amount stays 0 and it
     * returns without sending anything.
     */
    private void animateOut() {
        if (!canCashOut()) {
            return;
        }

        int amount = 0;
        // If several items were flagged the last one would win, but onAmountSelected keeps at most
        // one flagged.
        for (CashOutAmount amountObj : amounts) {
            if (amountObj.selected) {
                amount = amountObj.amount;
            }
        }

        if (amount == 0) {
            return;
        }

        // Disabled for the duration of the request; both handlers in requestCashOut turn it back
        // on.
        submitButton.setEnabled(false);
        requestCashOut(cashAccount.paytm, amount);
    }

    /**
     * Returns the account's own list, so the selection flags set later are written onto the items
     * held by cashAccount.
     */
    private List<CashOutAmount> loadAmounts() {
        if (CollectionUtils.isEmpty(cashAccount.cashOutAmountList)) {
            return Collections.emptyList();
        }
        return cashAccount.cashOutAmountList;
    }

    /**
     * With remainCashOutTimesDaily 3, for example, the text is the cash_out_limit_left_today
     * string, a space, then 3.
     */
    private void updateLimitText() {
        limitText.setText(String.format(Locale.getDefault(), "%s %d",
                getResources().getString(R.string.cash_out_limit_left_today),
                cashAccount.remainCashOutTimesDaily));
    }

    /**
     * The checks run in a fixed order, so only the first failing reason is shown: a frozen
     * account, then no daily attempts left, then a cash balance of 0 or less, and then an empty
     * amount list, which fails without a message. On success any earlier error is cleared from the
     * info line.
     */
    private boolean canCashOut() {
        if (cashAccount.isRemainFreezeAccount()) {
            showError("reject_freeze");
            return false;
        } else if (cashAccount.remainCashOutTimesDaily <= 0) {
            showError("reject_today_exceed");
            return false;
        } else if (cashAccount.cash <= 0) {
            //金额为0，没有可提现的
            showError("reject_no_cash");
            return false;
        } else if (CollectionUtils.isEmpty(amounts)) {
            return false;
        }

        infoText.setText("");

        return true;
    }

    private void requestVerification() {
        // Skipped when the presenter is missing or the activity is gone or finishing.
        if (verifyPresenter != null && getActivity() != null && !getActivity().isFinishing()) {
            verifyPresenter.verifyAccount(cashAccount, "verify_phone");
        }
    }

    /**
     * Changes the look and the clickability together; it does nothing before the button is bound
     * or once the fragment has no context.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (submitButton != null && getContext() != null) {
            if (enabled) {
                submitButton.setBackgroundResource(R.drawable.cash_btn_status_enable_bg);
                submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.cash_btn_status_normal_bg);
                submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_cd));
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void setupViews() {
        infoText = rootView.findViewById(R.id.cash_out_info);
        rootView.findViewById(R.id.cash_out_close).setOnClickListener(this);
        submitButton = rootView.findViewById(R.id.cash_out_button);
        submitButton.setOnClickListener(this);
        limitText = rootView.findViewById(R.id.cash_out_limit_today);

        // Must come before the spacing choice and the adapter, since both read the list.
        amounts = loadAmounts();

        RecyclerView amountList = rootView.findViewById(R.id.cash_out_amount_list);
        amountList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int dimenPaddingLeft = 0;
        int dimenMargin = 0;
        // Lists with more than two amounts get the dp16/dp13 spacing, and lists with one or two
        // get dp36/dp56.
        if (amounts.size() > 2) {
            dimenPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dp16);
            dimenMargin = getResources().getDimensionPixelOffset(R.dimen.dp13);
        } else {
            dimenPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dp36);
            dimenMargin = getResources().getDimensionPixelOffset(R.dimen.dp56);
        }
        amountList.addItemDecoration(new SpacingItemDecoration(0, 0, dimenPaddingLeft, 0, dimenMargin, 0, dimenMargin, 0));
        // Passes the cash balance and this dialog as the CashOutAmountCallback, so taps come back
        // through onAmountSelected.
        amountAdapter = new CashOutAmountAdapter(getContext(), amounts, cashAccount.cash, this);
        amountList.setAdapter(amountAdapter);

        errorMessages.put("reject_no_cash", getResources().getString(R.string.cash_out_error_no_cash));
        errorMessages.put("reject_freeze", getResources().getString(R.string.cash_out_error_freeze));
        errorMessages.put("reject_today_exceed", getResources().getString(R.string.cash_out_error_exceed_daily_times));
        updateLimitText();

        // Submit starts disabled until onAmountSelected accepts an amount.
        setSubmitEnabled(false);
    }

    @Override
    public void onVerifyCancelled() {
        // Re-enables the button that onClick disabled, so the user can try again.
        submitButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, and the two use different keys:
        // cashAccount here and cashAccountData from newInstance. If neither supplies an account
        // the field stays null.
        if (savedInstanceState != null) {
            cashAccount = savedInstanceState.getParcelable("cashAccount");
        } else {
            Bundle argument = getArguments();
            if (argument != null) {
                CashAccount accountData = argument.getParcelable("cashAccountData");
                if (accountData != null) {
                    this.cashAccount = accountData;
                }
            }
        }
    }

    @Override
    public void onVerifyFailed() {
        submitButton.setEnabled(true);
        ToastUtils.showToast(R.string.cash_out_verify_account_failed_toast);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cashAccount != null) {
            outState.putParcelable("cashAccount", cashAccount);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottler.isFastClick reports are dropped before any action.
        if (ClickThrottler.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.cash_out_close:
                dismiss();
                break;
            case R.id.cash_out_button:
                // Disabled before verification so a second tap cannot start a parallel request;
                // the verify callbacks re-enable it.
                submitButton.setEnabled(false);
                requestVerification();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The message is stored in a field and applied later through post. It is skipped if getContext()
     * returns null by then, since the colour lookup needs it.
     */
    private void showError(String rejectFlag) {
        // Any flag without an entry, or any call made before setupViews fills the map, falls back
        // to the generic system error text.
        if (errorMessages.isEmpty() || !errorMessages.containsKey(rejectFlag)) {
            errorMessage = getString(R.string.cash_out_dialog_system_error);
        } else {
            errorMessage = errorMessages.get(rejectFlag);
        }

        infoText.post(() -> {
            if (getContext() == null) {
                return;
            }
            infoText.setText(errorMessage);
            infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.red_05d));
        });
    }

    /**
     * Arguments survive recreation; onCreate reads the account back from the cashAccountData key.
     */
    public static CashOutDialog newInstance(CashAccount cashAccount) {
        CashOutDialog instance = new CashOutDialog();
        Bundle argument = new Bundle();
        argument.putParcelable("cashAccountData", cashAccount);
        instance.setArguments(argument);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement CashOutListener, or this cast throws ClassCastException.
        listener = (CashOutListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here because setupViews, called later from the base onViewCreated,
        // looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_cash_out_dialog, container);

        verifyPresenter = new CashAccountVerifier(this, getActivity());

        return rootView;
    }

    @Override
    public void onVerifyResult(CashAccountVerifyResponse result) {
        if (result == null) {
            return;
        }
        // Any non-null result re-enables submit first, and animateOut disables it again while the
        // request runs. A failed verification shows the server's errorMsg, or a default text when
        // that is empty.
        submitButton.setEnabled(true);
        if (result.isSuccess()) {
            animateOut();
        } else if (TextUtils.isEmpty(result.errorMsg)) {
            ToastUtils.showToast(getResources().getString(R.string.cash_out_verify_account_failed_toast));
        } else {
            ToastUtils.showToast(result.errorMsg);
        }
    }

    private void requestCashOut(String paytmAccount, int amount) {
        WelvilorApi.cashOut(amount, paytmAccount, new BaseResultHandler<CashOutData>() {
            @Override
            public void onSuccess(CashOutData data) {
                // Results that arrive after the fragment has been removed or its activity has died
                // are ignored before any view is touched.
                if (!isAdded()) {
                    return;
                }

                if (!ScreenUtils2.isActivityAlive(getActivity())) {
                    return;
                }

                submitButton.setEnabled(true);
                if (data != null) {
                    // A null payload only re-enables the button.
                    handleCashOutResult(data);
                }
            }

            @Override
            public void onError(int code, String reason) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                submitButton.setEnabled(true);
                // "reject" has no entry in errorMessages, so this shows the generic system error
                // text.
                showError("reject");
            }
        });
    }

    private void handleCashOutResult(CashOutData data) {
        // On success the dialog closes first, then the cash change, new balance and paytm account
        // are logged, and then the host is told.
        if (data.isDone()) {
            dismiss();
            WelvilorAnalyticsLogger.INSTANCE.logCashOutSucceed(data.cashChange,
                    data.currentCash,
                    cashAccount.paytm);
            if (listener != null) {
                listener.onCashOutSucceeded();
            }
        } else {
            // On failure the dialog stays open and the server's errorMsg is shown as a toast.
            WelvilorAnalyticsLogger.INSTANCE.logCashOutFail(data.cashChange, data.errorMsg,
                    data.currentCash, cashAccount.paytm);
            ToastUtils.showToast(data.errorMsg);
            if (listener != null) {
                listener.onCashOutFailed();
            }
        }
    }

    @Override
    public void onAmountSelected(CashOutAmount item, int position) {
        // Tapping the amount that is already selected does nothing.
        if (item.selected) {
            return;
        }

        // With no daily attempts left the tap is refused, and neither the selection nor submit
        // changes.
        if (cashAccount.remainCashOutTimesDaily <= 0) {
            ToastUtils.showToast(R.string.cash_out_error_exceed_daily_times);
        } else {
            for (CashOutAmount amountObj : amounts) {
                // Relies on CashOutAmount.equals to flag only the tapped item and clear all the
                // others.
                amountObj.selected = amountObj.equals(item);
            }
            if (amountAdapter != null) {
                // A full refresh is used because any item's flag may have changed.
                amountAdapter.notifyDataSetChanged();
            }
            setSubmitEnabled(true);
        }
    }
}
