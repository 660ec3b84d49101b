/*
 * Common contract for login flows: start from a fragment or activity, forward activity results,
 * open the pending screen, cancel, and report a numeric type.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface LoginProvider {

    void loginFromFragment(Fragment fragment);

    void loginFromActivity(Activity activity);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void launchPendingActivity(Activity activity);

    void cancel();

    int getType();
}
