/*
 * One login-profile step where the user picks a birthday and a hide option.
 * LoginStepFragment.onViewCreated calls initViews and fetches loginViewModel, and this class's
 * onViewCreated then builds the BirthdayInfo from the picker. Next submits the date, sent from
 * NAME to "LoginProfileActivity", only when getAge reports at least 13. An under-13 date is
 * ignored here. UnderageBirthdayFragment overrides setupBorder and onClick to change both
 * behaviors.
 */
package com.mx.welvilor.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mx.welvilor.module.BirthdayInfo;
import com.mx.welvilor.module.MessageInfo;
import com.mx.welvilor.utils.RelativeTimeUtils;
import com.mx.welvilor.view.BirthSelectView;
import com.next.innovation.takatak.lite.R;

import java.util.Date;

public class BirthdaySelectFragment extends LoginStepFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    BirthSelectView birthSelectView;
    private SwitchCompat hideSwitch;
    /**
     * Package-private so UnderageBirthdayFragment and this class share one BirthdayInfo, which the
     * switch listener and submitBirthday both update.
     */
    BirthdayInfo birthdayInfo;

    /**
     * Used as the step name, as the message sender, and as the key LoginStepFragment.create
     * matches to build this step.
     */
    public static final String NAME = "birthdaySelectFragment";

    public BirthdaySelectFragment() {
    }

    public static BirthdaySelectFragment newInstance() {
        return new BirthdaySelectFragment();
    }

    /**
     * The hide flag always starts false, unlike the edit screen, which starts from the user's
     * saved flag.
     */
    private void prepareBirthdayInfo() {
        birthdayInfo = new BirthdayInfo();
        birthdayInfo.setHideBirthday(false);
        birthdayInfo.setBirthday(birthSelectView.getCurrentDate());
        hideSwitch.setChecked(birthdayInfo.isHideBirthday());
    }

    /***
     * 设置年月日的滚动范围
     */
    protected void setupBorder() {
        // Sets the border data to the date 13 years back; subclasses can override this method to
        // leave the range as it is.
        birthSelectView.setBorderData(RelativeTimeUtils.INSTANCE.getDateYearsAgo(13));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_select, container, false);
    }

    @Override
    protected void initViews(View view) {
        TextView tvNext = view.findViewById(R.id.tv_next);
        hideSwitch = view.findViewById(R.id.sc_birthday_switch);
        birthSelectView = view.findViewById(R.id.time_picker);

        tvNext.setOnClickListener(this);
        hideSwitch.setOnCheckedChangeListener(this);

        tintSwitch(hideSwitch);
        setupBorder();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        birthdayInfo.setHideBirthday(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            Date date = birthSelectView.getCurrentDate();

            if (isAdult(date)) {
                submitBirthday(date);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs initViews first, so the picker and switch exist before prepareBirthdayInfo
        // reads them.
        super.onViewCreated(view, savedInstanceState);

        prepareBirthdayInfo();
    }

    private void tintSwitch(SwitchCompat switchView) {
        DrawableCompat.setTintList(
                switchView.getTrackDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{ -382402, -5197648 }
                )
        );
    }

    /**
     * Returns true at 13 or older, as getAge reports it. For example, an age of 12 gives false and
     * an age of 13 gives true.
     */
    boolean isAdult(Date date) {
        int age = RelativeTimeUtils.INSTANCE.getAge(date);
        if (age < 13) {
            return false;
        }

        return true;
    }

    /**
     * Does nothing when loginViewModel is null, for example if no activity was available in
     * onViewCreated. birthdayInfo then keeps its old date.
     */
    void submitBirthday(Date date) {
        if (loginViewModel == null) {
            return;
        }

        birthdayInfo.setBirthday(date);
        MessageInfo messageInfo = new MessageInfo(NAME, "LoginProfileActivity", birthdayInfo);
        loginViewModel.getLoginProfile().sendMessage(messageInfo);
    }

    @Override
    public String getStepName() {
        return NAME;
    }
}
