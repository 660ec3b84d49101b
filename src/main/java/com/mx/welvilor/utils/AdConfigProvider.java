package com.mx.welvilor.utils;

import android.text.TextUtils;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.analytics.InstallId;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.torvitec.monetize.mxads.util.i;
import com.torvitec.monetize.mxads.util.n;
import com.torvitec.monetize.mxads.util.p;
import com.torvitec.monetize.mxads.util.q;
import com.next.innovation.takatak.lite.R;

import java.util.concurrent.Executor;

public class AdConfigProvider implements q {

    /**
     * One loader and one reporter per instance, returned on every call.
     */
    private i imageLoader = new ImageLoaderImpl();
    private n reporter = new VideoPlayerHelper();

    private String cachedDeviceId;

    @Override
    public String i() {
        return "Takatak";
    }

    @Override
    public String a() {
        UserInfo userInfo = UserManager.getUserInfo();
        // Falls back to "UNKNOWN" when there is no user info or its token is empty.
        if(userInfo == null || TextUtils.isEmpty(userInfo.getToken())){
            return "UNKNOWN";
        }else {
            return userInfo.getToken();
        }
    }

    @Override
    public n b() {
        return reporter;
    }

    @Override
    public int d() {
        return R.drawable.ic_play_large;
    }

    @Override
    public String c() {
        return "";
    }

    @Override
    public i j() {
        return imageLoader;
    }

    @Override
    public String g() {
        // Only a non-empty install id is kept; while the lookup gives nothing, each call returns a
        // newly generated id, so values can differ between calls.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = InstallId.getInstallId(BaseApp.getAppContext());
        }
        return TextUtils.isEmpty(cachedDeviceId) ? InstallId.generateId() : cachedDeviceId;
    }

    @Override
    public String h() {
        return "";
    }

    @Override
    public Executor e() {
        return p.a(this);
    }

    @Override
    public int f() {
        return R.drawable.ic_ad_app_logo;
    }
}
