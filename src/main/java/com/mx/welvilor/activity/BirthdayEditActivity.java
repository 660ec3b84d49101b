/*
 * Hosts a birthday-editing fragment under a toolbar and turns messages from a shared view model
 * into a result for the caller. onCreate sets the layout, makes the toolbar's navigation button
 * finish the screen, adds the fragment unless one was restored, and then observes the view model's
 * login-profile live data. Only messages whose description equals this class's simple name are
 * handled. A BackNext of FINISH or BACK closes the screen, and a BirthdayInfo sent from
 * "BirthdayEditFragment" is stored as result code 2 with the date and hide flag as extras. start
 * opens it with startActivityForResult, so the caller receives that result.
 */
package com.mx.welvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mx.welvilor.fragment.BirthdayEditFragment;
import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.mx.welvilor.location.LoginProfileViewModel;
import com.mx.welvilor.module.BirthdayInfo;
import com.next.innovation.takatak.lite.R;

public class BirthdayEditActivity extends BaseActivity {


    private Fragment birthdayEditFragment;

    private LoginProfileViewModel messageViewModel;

    private Toolbar toolbar;

    /**
     * Reuses a restored BirthdayEditFragment if present; otherwise creates a new one and adds it
     * to R.id.birthday_edit_container under the tag
     * "BirthdayEditFragment", sliding in from the right.
     */
    private void addEditFragment() {
        birthdayEditFragment = getSupportFragmentManager().findFragmentByTag("BirthdayEditFragment");
        if (birthdayEditFragment != null) {
            return;
        }
        birthdayEditFragment = BirthdayEditFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The slide animations apply only to this add, not to later transactions.
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        ft.add(R.id.birthday_edit_container, birthdayEditFragment, "BirthdayEditFragment");
        ft.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void observeMessages() {
        // The application-based factory lets an AndroidViewModel be built. Scoping to this
        // activity keeps the instance across rotation and shares it with anything else that asks
        // this activity's provider.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        messageViewModel = new ViewModelProvider(this, factory).get(LoginProfileViewModel.class);
        // With this activity as lifecycle owner, values are delivered only while the screen is at
        // least started.
        messageViewModel.getLoginProfile().observe(this, msgInfo -> {
            // Messages aimed at other screens are dropped, because the description must equal
            // "BirthdayEditActivity".
            if (!msgInfo.getMsgDesc().equals(BirthdayEditActivity.class.getSimpleName())) {
                return;
            }
            Object message = msgInfo.getMessage();
            // BackNext is checked before the sender, so FINISH or BACK closes the screen whoever
            // posted it; any other BackNext value is ignored.
            if (message instanceof LoginProfileLiveData.BackNext) {
                if (message == LoginProfileLiveData.BackNext.FINISH
                        || message == LoginProfileLiveData.BackNext.BACK) {
                    finish();
                }
            } else if ("BirthdayEditFragment".equals(msgInfo.getMsgFrom())) {
                if (message instanceof BirthdayInfo) {
                    Intent intent = new Intent();
                    BirthdayInfo bi = (BirthdayInfo) message;
                    intent.putExtra("date", bi.getBirthday());
                    intent.putExtra("isHideBirthday", bi.isHideBirthday());
                    // The result is set but the screen stays open until a FINISH/BACK message or a
                    // toolbar tap. Callers must compare against code 2, not RESULT_OK.
                    setResult(2, intent);
                }
            }
        });
    }

    /**
     * requestCode comes back unchanged in the caller's onActivityResult together with result code
     * 2.
     */
    public static void start(Activity from, int requestCode) {
        Intent i = new Intent();
        i.setClass(from, BirthdayEditActivity.class);
        from.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_edit);
        setupToolbar();
        addEditFragment();
        observeMessages();
    }
}
