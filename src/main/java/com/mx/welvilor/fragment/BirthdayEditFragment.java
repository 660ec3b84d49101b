/*
 * Lets a signed-in user change their stored birthday and choose whether to hide it, then hands the
 * result to the host through an activity-scoped LoginProfileViewModel. onViewCreated first gets
 * the view model, then reads the current user. With no user it asks "BirthdayEditActivity" to
 * FINISH and stops. Otherwise it sets the picker to the user's parsed birthday, bounds it with the
 * date 13 years back, and builds a BirthdayInfo from the user's hide flag and the picker date. The
 * switch updates that BirthdayInfo, Next sends it as a message followed by FINISH, and the back
 * key sends BACK.
 */
package com.mx.welvilor.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mx.welvilor.location.LoginProfileViewModel;
import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.mx.welvilor.module.BirthdayInfo;
import com.mx.welvilor.module.MessageInfo;
import com.mx.welvilor.utils.RelativeTimeUtils;
import com.mx.welvilor.view.BirthSelectView;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import java.util.Calendar;
import java.util.Date;

public class BirthdayEditFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Null until initViewModel runs in onViewCreated, and stays null if no activity was available
     * then; every sender checks it first.
     */
    private LoginProfileViewModel viewModel;
    private SwitchCompat hideSwitch;
    private BirthSelectView birthSelectView;
    private UserInfo userInfo;
    /**
     * The edited result; it is created in prepareBirthdayInfo and changed by the switch listener
     * and by Next.
     */
    private BirthdayInfo birthdayInfo;
    /**
     * The user's stored birthday, parsed in loadUserInfo and used only to set the picker's
     * starting date.
     */
    private Date initialDate;

    public BirthdayEditFragment() {
    }

    /**
     * Arguments are an empty Bundle, so the fragment reads nothing from them.
     */
    public static BirthdayEditFragment newInstance() {
        BirthdayEditFragment fragment = new BirthdayEditFragment();
        Bundle args  = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after initViews, because it reads the picker date and the switch. birthdayInfo is
     * assigned before setChecked so the change listener that setChecked can fire finds a non-null
     * object.
     */
    private void prepareBirthdayInfo() {
        birthdayInfo = new BirthdayInfo();
        birthdayInfo.setHideBirthday(userInfo.isHideBirthday());
        birthdayInfo.setBirthday(birthSelectView.getCurrentDate());
        hideSwitch.setChecked(birthdayInfo.isHideBirthday());
    }

    private void loadUserInfo() {
        userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            if (viewModel != null) {
                // The message is sent only when a view model exists; onViewCreated still skips
                // view setup either way.
                viewModel.getLoginProfile().sendBackNext("BirthdayEditActivity", LoginProfileLiveData.BackNext.FINISH);
            }
        } else {
            initialDate = RelativeTimeUtils.INSTANCE.parseIsoDate(userInfo.getBirthday());
        }
    }

    private void initViewModel() {
        if (getActivity() != null) {
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
            // The view model is scoped to getActivity(), so it is shared with the host and with the callback
            // in onAttach.
            viewModel = new ViewModelProvider(getActivity(),factory).get(LoginProfileViewModel.class);
        }
    }

    /**
     * Positions the picker at initialDate and sets its border data to getDateYearsAgo(13), which
     * the sibling BirthdaySelectFragment uses to limit the year, month and day scroll range.
     */
    protected void initViews(View view) {
        TextView tvNext = view.findViewById(R.id.tv_next);
        hideSwitch = view.findViewById(R.id.sc_birthday_switch);
        birthSelectView = view.findViewById(R.id.time_picker);

        tvNext.setOnClickListener(this);
        hideSwitch.setOnCheckedChangeListener(this);

        tintSwitch(hideSwitch);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        birthSelectView.setDate(calendar);
        birthSelectView.setBorderData(RelativeTimeUtils.INSTANCE.getDateYearsAgo(13));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle, including the programmatic setChecked in prepareBirthdayInfo, so
        // birthdayInfo must already exist when the switch changes.
        birthdayInfo.setHideBirthday(isChecked);
    }

    @Override
    public void onClick(View v) {
        // The picker date is copied into birthdayInfo only here, so the date in birthdayInfo stays
        // at its initial value until Next is clicked.
        if (v.getId() == R.id.tv_next) {
            Date date = birthSelectView.getCurrentDate();
            if (viewModel == null) {
                return;
            }

            birthdayInfo.setBirthday(date);
            MessageInfo messageInfo = new MessageInfo("BirthdayEditFragment", "BirthdayEditActivity", birthdayInfo);
            // The message goes out before FINISH so the host has the new birthday before it
            // closes.
            viewModel.getLoginProfile().sendMessage(messageInfo);
            viewModel.getLoginProfile().sendBackNext("BirthdayEditActivity", LoginProfileLiveData.BackNext.FINISH);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            // The callback is enabled from the start, so it takes back presses away from the
            // activity's default handling. Before onViewCreated sets viewModel, a back press
            // therefore does nothing.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                   if (viewModel != null) {
                       viewModel.getLoginProfile().sendBackNext("BirthdayEditActivity", LoginProfileLiveData.BackNext.BACK);
                   }
                }
            };

            // Registering with this fragment as lifecycle owner makes the dispatcher drop the
            // callback when the fragment is destroyed.
            getActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: loadUserInfo may use the view model to send FINISH, and both steps
        // must finish before initViews and prepareBirthdayInfo run.
        initViewModel();
        loadUserInfo();
        // 没有用户信息时已通知结束页面，不再初始化
        if (userInfo == null) {
            return;
        }

        initViews(view);
        prepareBirthdayInfo();
    }

    /**
     * The ColorStateList uses the first state set that matches, so a checked switch gets the first
     * track color. The empty state set matches every other state and gets the second color.
     */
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
}
