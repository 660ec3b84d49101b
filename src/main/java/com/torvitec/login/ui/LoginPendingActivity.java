/*
 * Hosts a login provider inside its own activity. onCreate looks up the provider registered under
 * the integer "type" extra and asks it to start its login from here. onActivityResult hands the
 * returned result back to that provider. When no provider matches the type, the activity closes at
 * once.
 */
package com.torvitec.login.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvitec.login.open.UserManager;

import app.login.LoginProvider;

/**
 * Starts the login task given by the "type" extra and forwards the activity
 * result back to it before finishing.
 */
public class LoginPendingActivity extends AppCompatActivity {

    private LoginProvider pendingTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingTask != null) {
            pendingTask.onActivityResult(requestCode, resultCode, data);
        }
        // Finishes on every result, even one the provider's onActivityResult declines, so this
        // activity lasts for one round trip only.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra("type", 0);
        pendingTask = UserManager.getTask(type);
        if (pendingTask == null) {
            finish();
            return;
        }
        pendingTask.loginFromActivity(this);
    }

}
