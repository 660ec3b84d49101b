/*
 * Presents a bottom-sheet login dialog with social and phone sign-in buttons, plus close and
 * settings buttons. newInstance packs an optional title, the source type, an action label, invite
 * details and the from-stack into the arguments. onViewCreated reads them back, logs that the
 * dialog opened, fills the optional invite block and the privacy text, and registers with
 * UserManager. Sign-in clicks build a LoginRequest with shared settings and hand it to
 * UserManager, whose results arrive through the ILoginCallback methods here and are relayed to the
 * caller's callback. A success closes the dialog; closing it without a success notifies a callback
 * that also listens for dismissals.
 */
package com.mx.welvilor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.listener.LoginDismissListener;
import com.mx.welvilor.module.InviteInfo;
import com.mx.welvilor.utils.ApiUrls;
import com.mx.welvilor.utils.ConnectivityUtils;
import com.mx.welvilor.utils.EventTracker;
import com.mx.welvilor.utils.FragmentUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.NoUnderlineSpan;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;
import com.torvitec.login.open.LoginType;
import com.torvitec.login.open.UserManager;
import com.torvitec.login.verify.IVerifyCallback;

import com.next.innovation.takatak.lite.R;
import app.resources.ViewIds;

import java.net.URLDecoder;

public class LoginDialogFragment extends BaseBottomSheetFragment implements View.OnClickListener, ILoginCallback {

    private String action;
    /**
     * Stays -1 until onViewCreated finds arguments.
     */
    private int fromType = -1;
    /**
     * Set only in onSucceed; onDismiss uses it to tell a dismissal after a completed login from
     * any other.
     */
    private boolean loginSucceeded = false;
    /**
     * Caller-supplied and possibly null: loginCallback receives the relayed results, and
     * verifyCallback is handed to the phone pre-check.
     */
    private ILoginCallback loginCallback;
    private IVerifyCallback verifyCallback;
    private InviteInfo inviteInfo;

    private void dismissDialog() {
        FragmentUtils.removeFragmentSafely(getParentFragmentManager(), this);
    }

    /**
     * Shortest overload: no title and no invite info.
     */
    public static LoginDialogFragment newInstance(int fromType, String action, FromStack fromStack) {
        return newInstance(null,fromType,action,fromStack);
    }

    /**
     * Phone sign-in first runs a pre-check against PRECHECK_URL, reporting through verifyCallback
     * instead of the login callback; with no network it only shows a toast.
     */
    private void startPhoneLogin(LoginType type) {
        if (!ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext())) {
            Toast.makeText(BaseApp.getAppContext(), R.string.network_oops_desc, Toast.LENGTH_SHORT).show();
            return;
        }

        LoginRequest.Builder builder = buildLoginRequest(type, ApiUrls.PRECHECK_URL);
        UserManager.phoneLoginPreCheck(this, builder.build(),verifyCallback);
    }

    @Override
    public void onCancelled() {
        if (loginCallback != null) {
            loginCallback.onCancelled();
        }
    }

    /**
     * Each sign-in button logs its choice with the source type, action and from-stack before
     * starting. The settings button opens the settings screen through an implicit intent action
     * and then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.login_fb) {
            EventTracker.INSTANCE.trackLoginClicked("fb", fromType, action, createFromStack());
            startLogin(LoginType.FACEBOOK);

        } else if (v.getId() == ViewIds.login_google) {
            EventTracker.INSTANCE.trackLoginClicked("google", fromType, action, createFromStack());
            startLogin(LoginType.GOOGLE);

        } else if (v.getId() == ViewIds.login_phone) {
            EventTracker.INSTANCE.trackLoginClicked("phone", fromType, action, createFromStack());
            startPhoneLogin(LoginType.PHONE);

        } else if (v.getId() == ViewIds.login_close) {
            dismissDialog();

        } else if (v.getId() == ViewIds.login_setting) {
            EventTracker.INSTANCE.trackSettingClicked("login", createFromStack());
            Intent intent = new Intent("com.next.innovation.takatak.lite.settings");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped after a successful login, so that login is not also reported as a dismissal.
        if (!loginSucceeded && loginCallback instanceof LoginDismissListener) {
            ((LoginDismissListener) loginCallback).onDismiss();
        }
    }

    @Override
    public void onFailed() {
        if (loginCallback != null) {
            loginCallback.onFailed();
        }
    }

    @Override
    public boolean onPrepareRequest() {
        return false;
    }

    @Override
    public void onSucceed(UserInfo info) {
        // The flag is set before the callback runs and before removal, so any later onDismiss
        // skips the dismiss listener; a null info logs an empty type.
        loginSucceeded = true;
        EventTracker.INSTANCE.trackLoginSucceed(info != null ? info.getType() : "", fromType, action, createFromStack());
        if (loginCallback != null) {
            loginCallback.onSucceed(info);
        }
        dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of onViewCreated, tying the UserManager callback
        // to the view's lifetime.
        UserManager.unregisterLoginCallback(this);
    }

    /**
     * Overload without invite info.
     */
    public static LoginDialogFragment newInstance(String message, int fromType, String action, FromStack fromStack) {
        return newInstance(message, fromType, action, null, fromStack);
    }

    public static LoginDialogFragment newInstance(String message, int fromType, String action, InviteInfo inviteInfo, FromStack fromStack) {
        // These keys must match those read in onViewCreated; the from-stack goes in through
        // FromStack.putToBundle.
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putInt("fromType", fromType);
        bundle.putString("action", action);
        bundle.putParcelable("invite_info", inviteInfo);
        FromStack.putToBundle(bundle,fromStack);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, fromType stays -1, action stays null and the layout's default title
        // is kept.
        if (args != null) {
            TextView title = view.findViewById(ViewIds.login_to_title);
            String text = args.getString("title");
            if (!TextUtils.isEmpty(text)) {
                title.setText(text);
            }
            fromType = args.getInt("fromType", -1);
            action = args.getString("action", "");

            inviteInfo = args.getParcelable("invite_info");
        }
        EventTracker.INSTANCE.trackLoginOpened(fromType, action, createFromStack());

        // The invite block appears only on a first launch with both avatar and name present, and
        // only while the activity from getActivity() is alive.
        if (inviteInfo != null && inviteInfo.firstLaunch && !TextUtils.isEmpty(inviteInfo.userAvatar)
                && !TextUtils.isEmpty(inviteInfo.userName) && ScreenUtils2.isActivityAlive(getActivity())) {
            view.findViewById(ViewIds.invite_info_layout).setVisibility(View.VISIBLE);
            ImageView avatarView = view.findViewById(ViewIds.invite_avatar);
            TextView nameView = view.findViewById(ViewIds.invite_name);
            Glide.with(getActivity()).load(inviteInfo.userAvatar).placeholder(R.drawable.ic_avatar_gray).error(R.drawable.ic_avatar_gray).circleCrop().into(avatarView);
            String name;
            // The name is URL-decoded as UTF-8, so a%20b shows as a b; if decoding throws, for
            // example on a malformed percent sequence, the raw name is shown.
            try {
                name = URLDecoder.decode(inviteInfo.userName, "UTF-8");
            } catch (Exception e) {
                name = inviteInfo.userName;
            }
            nameView.setText(name);
        }
        View close = view.findViewById(ViewIds.login_close);
        close.setOnClickListener(this);

        View setting = view.findViewById(ViewIds.login_setting);
        setting.setOnClickListener(this);

        View fb = view.findViewById(ViewIds.login_fb);
        fb.setOnClickListener(this);

        View google = view.findViewById(ViewIds.login_google);
        google.setOnClickListener(this);

        View phone = view.findViewById(ViewIds.login_phone);
        phone.setOnClickListener(this);

        TextView privacyTextView = view.findViewById(ViewIds.login_privacy_terms);

        String privacy = "https://app-website.example/privacy.html";
        String terms = "https://app-website.example/terms/";
        // The string resource takes the privacy and terms addresses as its two format arguments
        // and is parsed as HTML, which yields the URLSpan links handled below.
        String format = getString(R.string.login_privacy_policy_and_terms, privacy, terms);
        Spannable spannable = (Spannable) Html.fromHtml(format);

        // Each link gets a NoUnderlineSpan over the same range so it shows without an underline;
        // the URLSpans stay in place, and LinkMovementMethod keeps them clickable.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            spannable.setSpan(noUnderlineSpan, start, end, 0);
        }
        privacyTextView.setText(spannable);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Registered last, once the view is set up.
        UserManager.registerLoginCallback(this);
    }

    /**
     * onSucceed, onFailed and onCancelled relay their results here; while it is null, the results
     * are dropped.
     */
    public void setLoginCallback(ILoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setVerifyCallback(IVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    /**
     * Appends the current time in milliseconds as cur_time to the login URL, so each request has a
     * distinct address; with no network it shows a toast and stops.
     */
    private void startLogin(LoginType type) {
        if (!ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext())) {
            Toast.makeText(BaseApp.getAppContext(), R.string.network_oops_desc, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginRequest.Builder builder = buildLoginRequest(type, ApiUrls.LOGIN_URL + "?cur_time=" + System.currentTimeMillis());
        UserManager.login(this, builder.build());
    }

    /**
     * Shared settings for both login paths: the SMS and login URLs, device parameters as headers,
     * the dark theme and the SMS whitelist.
     */
    private LoginRequest.Builder buildLoginRequest(LoginType type, String loginUrl) {
        LoginRequest.Builder builder = new LoginRequest.Builder()
                .smsUrl(ApiUrls.SMS_URL)
                .loginUrl(loginUrl)
                .loginType(type)
                .addHeaders(DeviceParams.getInstance().getParams())
                .accountKitTheme(R.style.AccountKitDarkTheme)
                .smsWhitelist(AppConfig.getSmsWhitelist());
        // The mcc is added only when positive; otherwise the request has none.
        if (DeviceParams.getInstance().getMcc() > 0) {
            builder.mcc(DeviceParams.getInstance().getMcc());
        }
        return builder;
    }
}
