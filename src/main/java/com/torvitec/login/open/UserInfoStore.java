/*
 * Caches the logged-in user in memory and persists it as JSON in the "user_pref" preferences,
 * reading "shared_prefs" only as a fallback source. A separate "user_info_extra" entry is merged
 * into the user on first load and then removed. Writes use apply(), so the cached copy changes at
 * once while the disk write finishes later.
 */
package com.torvitec.login.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvitec.login.model.UserInfo;

class UserInfoStore {

    private SharedPreferences sharedPrefs;
    private SharedPreferences userPrefs;
    private UserInfo userInfo;

    private UserInfoStore(Context context) {
        userPrefs = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        sharedPrefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs only after a user was loaded, so mergeUserInfo finds userInfo set and never calls back
     * into getUserInfo.
     */
    private void restoreExtraUserInfo() {
        if (userInfo != null) {
            String extra = userPrefs.getString("user_info_extra", null);
            UserInfo extraInfo = UserInfo.parse(extra);
            mergeUserInfo(extraInfo);
        }
    }

    void saveUserInfo(UserInfo newInfo) {
        if (newInfo != null) {
            // Removing the extra entry keeps stale extra data from being merged into this user on
            // the next load.
            userPrefs
                    .edit()
                    .putString("user_info", newInfo.toJson())
                    .remove("user_info_extra")
                    .apply();

            userInfo = newInfo;
        }
    }

    UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = UserInfo.parse(userPrefs.getString("user_info", null));
            restoreExtraUserInfo();
        }

        // Falls back to the "shared_prefs" copy only when "user_pref" holds none.
        if (userInfo == null) {
            userInfo = UserInfo.parse(sharedPrefs.getString("user_info", null));
            restoreExtraUserInfo();
        }

        return userInfo;
    }

    boolean isLoggedIn() {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        // A user without a non-empty token counts as logged out.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());

    }

    void clearUserInfo() {
        userInfo = null;
        userPrefs
                .edit()
                .remove("user_info")
                .remove("user_info_extra")
                .apply();

        // The fallback copy is removed too; otherwise getUserInfo would load it again after
        // logout.
        sharedPrefs.edit().remove("user_info").apply();
    }

    static UserInfoStore create(Context context) {
        return new UserInfoStore(context);
    }

    /**
     * Does nothing when no user is cached or stored. The merged user is changed in place and
     * written back to "user_pref".
     */
    void mergeUserInfo(UserInfo newInfo) {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        if (userInfo != null) {
            userInfo.sync(newInfo);
            userPrefs
                    .edit()
                    .putString("user_info", userInfo.toJson())
                    .remove("user_info_extra")
                    .apply();
        }
    }
}
