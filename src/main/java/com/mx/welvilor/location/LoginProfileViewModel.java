/*
 * Holds one LoginProfileLiveData, which is created on the first getLoginProfile call and returned
 * on every later call, so all observers of this ViewModel share that instance.
 */
package com.mx.welvilor.location;

import androidx.lifecycle.ViewModel;

import com.mx.welvilor.livedata.LoginProfileLiveData;

public class LoginProfileViewModel extends ViewModel {
    private LoginProfileLiveData loginProfile;

    @Override // androidx.lifecycle.ViewModel
    protected void onCleared() {
        super.onCleared();
    }

    public LoginProfileLiveData getLoginProfile() {
        if (this.loginProfile == null) {
            this.loginProfile = new LoginProfileLiveData();
        }
        return this.loginProfile;
    }
}
