/*
 * Handles a web page's "inviteShare" request and answers it through JsBridge.sendCallback, with 0
 * for success and 1 for failure. It checks the type, content and inviteCode arguments and the
 * logged-in user, then asks AppsFlyerTracker for a short referral link. That link is shared
 * according to type: WhatsApp, a generic share sheet, the contacts screen, or, for any other type,
 * the clipboard. The contacts path needs READ_CONTACTS. While permission is requested,
 * requestContacts stores the activity, webView, callbackId and link in fields, so
 * onRequestPermissionsResult can finish the same request later. destroy clears the first three of
 * those fields.
 */
package com.mx.welvilor.h5.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.mx.welvilor.activity.BaseActivity;
import com.mx.welvilor.activity.InviteContactsActivity;
import com.mx.welvilor.tracking.InviteLinkBuilder;
import com.mx.welvilor.tracking.AppsFlyerTracker;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.ClipboardUtils;
import com.mx.welvilor.utils.PermissionUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SocialShareUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import app.webbridge.ActivityHandler;
import app.webbridge.JsBridge;
import app.webbridge.PermissionHandler;

import java.net.URLEncoder;

import org.json.JSONObject;

public class InviteShareBridge implements ActivityHandler, PermissionHandler {
    /**
     * These four fields are set only by requestContacts and are read by the permission-result
     * callbacks and getFromStack; until then they are null.
     */
    private Activity activity;
    private WebView webView;
    private String callbackId;
    /**
     * Receives the full share link passed in by requestContacts, and that link is what
     * InviteContactsActivity is started with.
     */
    private String inviteCode;

    @Override
    public void handle(Activity activity, WebView webView, JSONObject args, String callbackId) {
        String type = args.optString("type");
        String content = args.optString("content");
        String inviteCode = args.optString("inviteCode");
        String tips = args.optString("tips");

        UserInfo userInfo = UserManager.getUserInfo();
        // A missing argument, or no logged-in user with an id, answers 1 at once and no link is
        // built.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content) || TextUtils.isEmpty(inviteCode) || userInfo == null || TextUtils.isEmpty(userInfo.getId())) {
            JsBridge.sendCallback(webView, getName(), callbackId, 1, null);
            return;
        }
        String userName;
        try {
            // The name is URL-encoded for the link parameter; if encoding throws, the raw name is
            // used.
            userName = URLEncoder.encode(userInfo.getName(), "UTF-8");
        } catch (Exception e) {
            userName = userInfo.getName();
        }

        InviteLinkBuilder builder = InviteLinkBuilder.create("referral.app.example");
        // The channel carries the share type, so type "WhatsApp" gives channel "invite_WhatsApp".
        builder.setChannel("invite_" + type);
        builder.addParam("u_id", userInfo.getId());
        builder.addParam("u_name", userName);
        builder.addParam("u_avatar", userInfo.getAvatar());
        builder.addParam("inv_code", inviteCode);
        // The link arrives later in this callback; if the activity is no longer alive it returns
        // and the page gets no answer.
        AppsFlyerTracker.getInstance().generateShareLink(builder, shortUrl -> {
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return;
            }
            // Anything other than an http or https URL counts as failure.
            if (!URLUtil.isNetworkUrl(shortUrl)) {
                JsBridge.sendCallback(webView, getName(), callbackId, 1, null);
                return;
            }
            String link = Uri.parse(shortUrl.replace("\n", "").replace(" ", "")).buildUpon().appendQueryParameter("inviteCode", inviteCode).build().toString();
            if ("contacts".equalsIgnoreCase(type)) {
                // The contacts path sends its own callback once permission is granted, so nothing
                // is sent here.
                requestContacts(activity, webView, callbackId, link);
                return;
            }
            String text = content.contains("{0}") ? content.replace("{0}", link) : content + link;
            // Callback result: 0 on success, 1 on failure
            int result;
            if ("WhatsApp".equalsIgnoreCase(type)) {
                result = SocialShareUtils.shareToWhatsApp(activity, null, "text/*", text) ? 0 : 1;
            } else if ("More".equalsIgnoreCase(type)) {
                result = SocialShareUtils.shareTextToPackage((Context) activity, (String) null, "text/*", text) ? 0 : 1;
            } else {
                // Any unrecognised type falls through to copying the text, with tips as the toast,
                // and is reported as 0.
                ClipboardUtils.INSTANCE.copyToClipboardWithToast(activity, text, tips);
                result = 0;
            }
            JsBridge.sendCallback(webView, getName(), callbackId, result, null);
        });
    }

    @Override
    public String getName() {
        return "inviteShare";
    }

    private FromStack getFromStack() {
        // Returns null when the stored activity is not a BaseActivity, including before
        // requestContacts and after destroy.
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getFromStack() : null;
    }

    @Override
    public void destroy() {
        activity = null;
        webView = null;
        callbackId = null;
    }


    /**
     * The request is stored first because the grant may be reported either to the adapter below or
     * later to onRequestPermissionsResult. Only onGranted is overridden in this adapter.
     */
    private void requestContacts(Activity activity, WebView webView, String callbackId, String inviteCode) {
        this.activity = activity;
        this.webView = webView;
        this.callbackId = callbackId;
        this.inviteCode = inviteCode;
        // The request code from getRequestCode (17) must match the check in
        // onRequestPermissionsResult.
        PermissionUtils.checkAndRequestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, false, getRequestCode(), new PermissionUtils.PermissionCallbackAdapter() {
            @Override
            public void onGranted() {
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return;
                }
                InviteContactsActivity.Companion.start(activity, inviteCode, getFromStack());
                JsBridge.sendCallback(webView, getName(), callbackId, 0, null);
            }
        });
    }


    public int getRequestCode() {
        return 17;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes return false and are not handled here.
        if (requestCode == getRequestCode()) {
            PermissionUtils.handlePermissionResult(permissions, grantResults, new PermissionUtils.PermissionResultListener() {
                @Override
                public void onGranted() {
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return;
                    }
                    InviteContactsActivity.Companion.start(activity, inviteCode, getFromStack());
                    JsBridge.sendCallback(webView, getName(), callbackId, 0, null);
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return;
                    }
                    // On denial the user is shown a dialog with the contacts-permission messages,
                    // and the page receives 1.
                    PermissionUtils.showStorageSettingsDialog(activity, activity.getString(R.string.no_contacts_permission), activity.getString(R.string.turn_on_contacts_permissions), null);
                    JsBridge.sendCallback(webView, getName(), callbackId, 1, null);
                }
            });
            return true;
        }
        return false;
    }
}
