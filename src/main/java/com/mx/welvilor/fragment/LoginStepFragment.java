/*
 * The base for login-profile steps that share one activity-scoped LoginProfileViewModel. A back
 * press becomes a BACK message addressed to "LoginProfileActivity". onViewCreated calls the
 * subclass's initViews first, then fetches the view model, then makes an optional toolbar the
 * action bar, with its navigation icon routed to the activity's back handling. create maps a step
 * name and an age code to the concrete step fragment.
 */
package com.mx.welvilor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mx.welvilor.location.LoginProfileViewModel;
import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.next.innovation.takatak.lite.R;

public abstract class LoginStepFragment extends Fragment {
    /**
     * Package-private so subclasses send through it. It is null during initViews, which runs
     * before the view model is fetched.
     */
    LoginProfileViewModel loginViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            // The callback is always enabled, so back presses go to it, and nothing happens while
            // loginViewModel is still null.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                   if (loginViewModel != null) {
                       loginViewModel.getLoginProfile().sendBackNext("LoginProfileActivity", LoginProfileLiveData.BackNext.BACK);
                   }
                }
            };

            getActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    protected abstract void initViews(View view);

    public abstract String getStepName();


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before loginViewModel is set, so subclass view setup must not send
        // through the view model.
        initViews(view);
        if (getActivity() != null) {
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
            // The view model is scoped to getActivity(), so all steps with the same host share one instance.
            loginViewModel = new ViewModelProvider(getActivity(),factory).get(LoginProfileViewModel.class);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed goes through the activity's dispatcher, so this reaches the
                    // enabled callback above and sends BACK.
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * For example, BirthdaySelectFragment.NAME with age 2 gives UnderageBirthdayFragment, and with
     * any other age gives BirthdaySelectFragment. An unknown step name throws
     * IllegalStateException.
     */
    public static LoginStepFragment create(String step, int age) {
        switch (step) {
            case "GenderSelectFragment":
                return GenderSelectFragment.newInstance();
            case BirthdaySelectFragment.NAME:
                if (age == 2) {
                    return UnderageBirthdayFragment.newInstance();
                } else {
                    return BirthdaySelectFragment.newInstance();
                }
            default:
                throw new IllegalStateException("Unexpected value: " + step);
        }
    }
}
