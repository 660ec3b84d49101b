/*
 * Runs phone verification through UserManager.verify in one of two flows chosen by the verifyType
 * string. "bind_phone" binds a new number and hands a CashAccountBind to a CashBindPhoneView.
 * "verify_phone" re-verifies the account's stored number and hands a CashAccountVerifyResponse to
 * a CashVerifyPresenter. The view given at construction must implement the interface of the flow
 * asked for, or the call returns silently; any other verifyType does nothing. After onDestroy
 * drops the view, verifyAccount returns early.
 */
package com.mx.welvilor.cash.verify;

import android.app.Activity;
import android.text.TextUtils;

import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.ApiUrls;
import com.mx.welvilor.cash.base.CashView;
import com.mx.welvilor.cash.bean.CashAccount;
import com.mx.welvilor.cash.bean.CashAccountBind;
import com.mx.welvilor.cash.bean.CashAccountVerifyResponse;
import com.mx.welvilor.cash.presenter.CashAccountPresenter;
import com.mx.welvilor.cash.presenter.CashBindPhoneView;
import com.mx.welvilor.cash.presenter.CashVerifyPresenter;
import com.torvitec.login.open.UserManager;
import com.torvitec.login.verify.IVerifyCallback;
import com.torvitec.login.verify.VerifyRequest;
import com.next.innovation.takatak.lite.R;

import java.lang.ref.WeakReference;

public class CashAccountVerifier implements CashAccountPresenter {
    /**
     * Checked against the flow's interface on every call; onDestroy sets it to null.
     */
    private CashView verifyView;
    /**
     * Held weakly; once the activity is gone, destroyed or finishing, verifyAccount returns
     * without starting anything.
     */
    private WeakReference<Activity> activityRef;

    public CashAccountVerifier(CashView view, Activity activity) {
        this.verifyView = view;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void verifyAccount(final CashAccount account, String verifyType) {
        Activity activity = activityRef.get();
        // A null account stops both flows, even though the bind flow reads nothing from it
        // afterwards.
        if (account == null || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // TextUtils.equals compares exact strings and accepts null, so a null or unknown
        // verifyType matches neither branch.
        if (TextUtils.equals(verifyType, "bind_phone")) {
            if (verifyView == null || !(verifyView instanceof CashBindPhoneView)) {
                return;
            }

            final CashBindPhoneView bindPhoneView = (CashBindPhoneView) verifyView;
            // The bind request sends codes through the utils SMS_URL, submits to the api package's
            // cashPaytmUrl with the device headers, and is limited to MCC 404. The user enters the
            // number themselves, since none is passed.
            UserManager.verify(activity,
                               new VerifyRequest.Builder().smsUrl(com.mx.welvilor.utils.ApiUrls.SMS_URL).verifyUrl(
                                       ApiUrls.cashPaytmUrl).addHeaders(
                                DeviceParams.getInstance().getParams()).verifyType(
                                "paytm").accountKitTheme(
                                R.style.AccountKitDarkTheme).limitMcc(true)
                                       .mcc(404).build(),
                               new IVerifyCallback() {
                                   @Override
                                   public void onCancelled() {
                                       bindPhoneView.onVerifyCancelled();
                                   }

                                   @Override
                                   public void onFailed() {
                                       bindPhoneView.onVerifyFailed();
                                   }

                                   @Override
                                   public void onSucceed(String data) {
                                       // The parsed result is passed on without a check;
                                       // CashRequestFragment.onBindResult handles null with a
                                       // toast.
                                       final CashAccountBind result = CashAccountBind.create(data);
                                       bindPhoneView.onBindResult(result);
                                   }
                               });

        } else if (TextUtils.equals(verifyType, "verify_phone")) {
            // Unlike the bind flow, this one requires the view to implement CashVerifyPresenter.
            if (verifyView == null || !(verifyView instanceof CashVerifyPresenter)) {
                return;
            }

            final CashVerifyPresenter verifyPresenter = (CashVerifyPresenter) verifyView;

            String phone = account.paytm;
            if (TextUtils.isEmpty(phone)) {
                return;
            }

            // the stored number is "<country code>_<number>"; only the number part is sent
            String[] array = phone.split("_");
            // "91_12345" gives "12345". A value with no underscore is sent whole, and with several
            // underscores only the second segment is sent.
            String paytm = array.length > 1 ? array[1] : array[0];
            // Sends the extracted number with directVerify set, and verifies against the utils
            // SMS_VERIFY_URL rather than the bind flow's URL.
            UserManager.verify(activity,
                               new VerifyRequest.Builder()
                                       .smsUrl(com.mx.welvilor.utils.ApiUrls.SMS_URL)
                                       .verifyUrl(com.mx.welvilor.utils.ApiUrls.SMS_VERIFY_URL)
                                       .verifyType("paytm")
                                       .addHeaders(DeviceParams.getInstance().getParams())
                                       .accountKitTheme(
                                               R.style.AccountKitDarkTheme)
                                       .limitMcc(true)
                                       .mcc(404)
                                       .phoneNumber(paytm)
                                       .directVerify(true)
                                       .build(),
                               new IVerifyCallback() {
                                   @Override
                                   public void onCancelled() {
                                       verifyPresenter.onVerifyCancelled();
                                   }

                                   @Override
                                   public void onFailed() {
                                       verifyPresenter.onVerifyFailed();
                                   }

                                   @Override
                                   public void onSucceed(String data) {
                                       final CashAccountVerifyResponse result =
                                               CashAccountVerifyResponse.create(data);
                                       verifyPresenter.onVerifyResult(result);
                                   }
                               });
        }
    }


    @Override
    public void onDestroy() {
        // Callbacks already handed to UserManager keep their own final reference to the view, so
        // they can still deliver results after this.
        verifyView = null;
    }


}
