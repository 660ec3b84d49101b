package com.mx.welvilor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.module.LoginPreCheckBean;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.UserManager;

import java.util.function.BooleanSupplier;

/** Logs in as the app does after a phone check (LoginHelper.continuePhoneLogin → v1/login), and waits for answers. */
final class AppLogin {

    /** Logs the phone number in at the stand-in backend; the same number is the same backend user. */
    static UserInfo logIn(Activity activity, String phone) {
        LoginPreCheckBean preCheck = new Gson().fromJson(
                "{\"new_user\":false,\"token\":\"" + phone + "\",\"type\":\"phone\"}", LoginPreCheckBean.class);
        UserInfo[] user = new UserInfo[1];
        boolean[] done = new boolean[1];
        LoginHelper.continuePhoneLogin(activity, preCheck, "settings", 0, null, new ILoginCallback() {
            @Override public void onCancelled() { done[0] = true; }
            @Override public void onFailed() { done[0] = true; }
            @Override public boolean onPrepareRequest() { return true; }
            @Override public void onSucceed(UserInfo info) { user[0] = info; done[0] = true; }
        });
        await(() -> done[0]);
        assertTrue(UserManager.isLogin());
        return user[0];
    }

    /** Runs the main looper until the condition holds (network answers arrive through it). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
