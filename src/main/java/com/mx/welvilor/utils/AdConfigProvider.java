/*
 * Supplies the ad library's AdConfig with app values: a fixed platform name and icon resources,
 * the signed-in user's token, an install-based client id, and one shared image loader, video
 * player and executor per instance. The token is read fresh on each call; the client id is kept
 * once a non-empty install id is found.
 */
package com.mx.welvilor.utils;

import android.text.TextUtils;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.analytics.InstallId;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.torvitec.monetize.mxads.util.AdConfig;
import com.torvitec.monetize.mxads.util.ExecutorProvider;
import com.torvitec.monetize.mxads.util.ImageLoader;
import com.torvitec.monetize.mxads.util.VideoPlayer;
import com.next.innovation.takatak.lite.R;

import java.util.concurrent.Executor;

public class AdConfigProvider implements AdConfig {

    /**
     * One loader, one video player and one executor per instance, returned on every call; a new
     * pool per call would leave its idle worker thread behind each time.
     */
    private ImageLoader imageLoader = new ImageLoaderImpl();
    private VideoPlayer videoPlayer = new VideoPlayerHelper();
    private Executor executor = ExecutorProvider.getExecutor(this);

    private String cachedDeviceId;

    @Override
    public String getPlatform() {
        return "Takatak";
    }

    @Override
    public String getClientToken() {
        // With no user or an empty token the method returns the literal "UNKNOWN" instead of null.
        UserInfo userInfo = UserManager.getUserInfo();
        if(userInfo == null || TextUtils.isEmpty(userInfo.getToken())){
            return "UNKNOWN";
        }else {
            return userInfo.getToken();
        }
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public int getPlayIconResId() {
        return R.drawable.ic_play_large;
    }

    @Override
    public String getLocale() {
        return "";
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public String getClientId() {
        // The install id is fetched only while the cache is empty; when it comes back empty this
        // call returns InstallId.generateId instead, and that value is not stored, so the next
        // call asks for the install id again.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = InstallId.getInstallId(BaseApp.getAppContext());
        }
        return TextUtils.isEmpty(cachedDeviceId) ? InstallId.generateId() : cachedDeviceId;
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public int getAppIconResId() {
        return R.drawable.ic_ad_app_logo;
    }
}
