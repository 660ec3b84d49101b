/*
 * The birthday step that create returns for age code 2. It drops the parent's 13-year picker
 * border. When Next is pressed with a date under 13, it shows a dialog that cannot be cancelled,
 * and its button sends FINISH to "LoginProfileActivity" before dismissing. A date of 13 or older
 * is submitted exactly as in BirthdaySelectFragment.
 */
package com.mx.welvilor.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.next.innovation.takatak.lite.R;

import java.util.Date;

public class UnderageBirthdayFragment extends BirthdaySelectFragment {

    public static UnderageBirthdayFragment newInstance() {
        return new UnderageBirthdayFragment();
    }

    /***
     * 提示用户年龄过小
     */
    private void showCannotCreateDialog() {
        // The layout is inflated without a parent because the dialog's own window will hold it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cannot_create, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Back and outside taps cannot close the dialog, so only its button can end it, which
        // sends FINISH when a view model exists.
        builder.setCancelable(false);
        AlertDialog dlg = builder.show();
        view.findViewById(R.id.tv_got_it).setOnClickListener(v -> {
            if (loginViewModel != null) {
                loginViewModel.getLoginProfile().sendBackNext("LoginProfileActivity", LoginProfileLiveData.BackNext.FINISH);
            }
            dlg.dismiss();
        });
    }

    /**
     * Left empty so the picker does not get the border that BirthdaySelectFragment sets from the
     * date 13 years back.
     */
    @Override
    protected void setupBorder() {
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            Date date = birthSelectView.getCurrentDate();
            // Unlike the parent, which ignores under-13 dates, this shows the dialog.
            if (!isAdult(date)) {
                showCannotCreateDialog();
            } else {
                submitBirthday(date);
            }
        }
    }
}
