package com.mx.welvilor.location;

import androidx.lifecycle.v;

import com.mx.welvilor.livedata.LoginProfileLiveData;

public class LoginProfileViewModel extends v {
    private LoginProfileLiveData loginProfile;

    @Override // androidx.lifecycle.v
    protected void b() {
        super.b();
    }

    /**
     * Created lazily on the first call. Later calls return the same instance.
     */
    public LoginProfileLiveData getLoginProfile() {
        if (this.loginProfile == null) {
            this.loginProfile = new LoginProfileLiveData();
        }
        return this.loginProfile;
    }
}
