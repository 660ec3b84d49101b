/*
 * Tracks which notification topics the app treats as registered and opens the matching system
 * settings screen. Nine topic keys map to localized channel labels; the registered subset is
 * persisted as a string set in shared preferences, defaults to all keys, is edited by
 * setChannelEnabled and is replaced after login once the server's unsubscribe list arrives. System
 * state comes from NotificationManagerCompat and, from Android O, from per-channel importance.
 * openNotificationSettings tries a chain of settings intents, falling through until one starts.
 */
package com.mx.welvilor.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.mx.welvilor.App;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.listener.LoginCallbackAdapter;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.torvitec.login.model.UserInfo;
import com.next.innovation.takatak.lite.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationsHelper {

    public interface NotificationCallback {

        void onResult(boolean isEnabled, boolean isSystemsEnabled);
    }


    static {
        // Builds a login callback; on success it re-announces the stored channel id, resets the
        // tracker and refreshes the registered channels from the server.
        new LoginCallbackAdapter() {
            @Override
            public void onSucceed(UserInfo info) {
                super.onSucceed(info);
                onChannelChanged(SharedPrefUtils.getString(App.getApp(), "clever_tap_new_id"), true);
                AnalyticsTracker.getInstance().reset();
                WelvilorApi.getChannelUnsubscribeList(new BaseResultHandler<ChannelUnsubscribeList>() {
                    @Override
                    public void onSuccess(ChannelUnsubscribeList result) {
                        // A null or empty list, like onError, leaves the stored set unchanged.
                        if (result != null && !CollectionUtils.isEmpty(result.list)) {
                            // A mutable copy of the nine topic keys, so removeAll below works on
                            // its own set.
                            Set<String> channels = new HashSet<>(getTopicChannelNames().keySet());
                            Map<String, Object> states = new HashMap<>();
                            // 1 = subscribed, 0 = unsubscribed on the server
                            for (String channel : channels) {
                                states.put(channel, !result.list.contains(channel) ? 1 : 0);
                            }
                            AnalyticsTracker.getInstance().isTracking(states);
                            // Example: a server list of [topic_likes] gives topic_likes 0 and the
                            // rest 1 above, and the other eight keys are saved synchronously;
                            // listed keys that are not topics have no effect.
                            channels.removeAll(result.list);
                            SharedPrefUtils.putStringSetSync(BaseApp.getAppContext(), "register_notifications_channels", channels);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }
        };
    }

    /**
     * Three topic keys, each of which also appears in getTopicChannelNames.
     */
    private static final Set<String> TOPICS_CUSTOMIZED
            = new HashSet<>(Arrays.asList("topic_video_suggestions",
            "topic_customised_updates",
            "topic_videos_from_follow_account"));

    public static void onChannelChanged(String channelId, boolean b) {
    }

    public static void onChannelsSynced(String[] topics) {
    }

    public static boolean isChannelAllowed(String channelId, Object topic) {
        return false;
    }

    /**
     * Rebuilt on every call with labels from the current resources and keyed by topic, so callers
     * that need only the keys still resolve all nine strings.
     */
    private static Map<String, String> getTopicChannelNames() {
        Map<String, String> channels = new HashMap<>();
        channels.put("topic_new_followers", getStringRes(R.string.channel_new_followers));
        channels.put("topic_likes", getStringRes(R.string.channel_likes));
        channels.put("topic_likes_in_comments", getStringRes(R.string.channel_likes_in_comments));
        channels.put("topic_comments", getStringRes(R.string.channel_comments));
        channels.put("topic_replies_on_comments", getStringRes(R.string.channel_replies_on_comments));
        channels.put("topic_mentions", getStringRes(R.string.channel_mentions));
        channels.put("topic_videos_from_follow_account", getStringRes(R.string.channel_videos_from_follow_account));
        channels.put("topic_video_suggestions", getStringRes(R.string.channel_video_suggestions));
        channels.put("topic_customised_updates", getStringRes(R.string.channel_customised_updates));

        return channels;
    }

    /**
     * When nothing is stored, every topic key counts as registered.
     */
    public static Set<String> getRegisteredChannels() {
        return SharedPrefUtils.getStringSet(BaseApp.getAppContext(), "register_notifications_channels", getTopicChannelNames().keySet());
    }

    /**
     * Matches only a lowercase vendor string plus an 8.0.0 or 8.1.0 release in the build
     * fingerprint; an empty fingerprint counts as no match.
     */
    private static boolean isMiuiAndroid8() {
        String fingerprint = Build.FINGERPRINT;
        if (TextUtils.isEmpty(fingerprint))
            return false;
        return fingerprint.contains("xiaomi") && (fingerprint.contains("8.1.0") || fingerprint.contains("8.0.0"));
    }

    /**
     * App-level switch only; per-channel state is checked separately in isChannelEnabled.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(BaseApp.getAppContext()).areNotificationsEnabled();
    }

    private static String getStringRes(int id) {
        return BaseApp.getAppContext().getResources().getString(id);
    }

    /**
     * Matching devices go straight to the vendor page. Otherwise Android O and later use the
     * standard package extra, Lollipop through N pass package and uid extras under the same
     * action, and older versions get no action; any exception from startActivity returns false so
     * the caller can fall back.
     */
    private static boolean openAppNotificationSettings(Activity activity) {
        if (isMiuiAndroid8()) {
            return openMiuiAppSettings(activity);
        }
        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.next.innovation.takatak.lite");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", "com.next.innovation.takatak.lite");
                intent.putExtra("app_uid", App.getApp().getApplicationInfo().uid);
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Edits a copy, then writes synchronously; enabling an id already present or removing an
     * absent one leaves the set as it was.
     */
    public static void setChannelEnabled(boolean enabled, String channelId) {
        Set<String> list = new HashSet<>(getRegisteredChannels());
        if (enabled)
            list.add(channelId);
        else
            list.remove(channelId);

        SharedPrefUtils.putStringSetSync(BaseApp.getAppContext(), "register_notifications_channels", list);
    }

    /**
     * Channel pages exist only from Android O; earlier versions return false at once.
     */
    private static boolean openChannelSettings(Activity activity, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, "com.next.innovation.takatak.lite");
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Fallback order: the app notification page if the app-level switch is off, then the channel
     * page when an id is given, then app details, then general settings. Example: on Android 7
     * with notifications on and a channel id, the channel step returns false and app details
     * opens. A dead activity opens nothing and returns false.
     */
    public static boolean openNotificationSettings(Activity activity, String channelId) {
        if (!ScreenUtils2.isActivityAlive(activity))
            return false;

        if (!areNotificationsEnabled()) {
            if (openAppNotificationSettings(activity)) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(channelId)) {
            if (openChannelSettings(activity, channelId)) {
                return true;
            }
        }

        if (openAppDetailsSettings(activity)) {
            return true;
        }

        return openSystemSettings(activity);
    }

    public static void refreshState() {

    }

    /**
     * Opens the app-info page for the fixed package through a package: URI.
     */
    private static boolean openAppDetailsSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:com.next.innovation.takatak.lite"));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Explicit component in the vendor's security-center app; if it is absent, startActivity
     * throws and false is returned.
     */
    private static boolean openMiuiAppSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.miui.securitycenter", "com.miui.appmanager.ApplicationsDetailsActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("package_name", "com.next.innovation.takatak.lite");
            intent.putExtra("package_label", App.getApp().getString(R.string.app_main_name));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Last resort; NEW_TASK lets the intent start from any Context, not only an Activity.
     */
    private static boolean openSystemSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * False when the app-level switch is off. From O, an empty id is false, an id the system does
     * not know counts as enabled, and only IMPORTANCE_NONE counts as disabled; before O every id
     * counts as enabled.
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        if (!areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }


    /**
     * From O, returns the system channel ids whose importance is not NONE; before O, returns all
     * topic keys. The set is empty when the app-level switch is off.
     */
    public static Set<String> getEnabledChannels(Context context) {
        if (!areNotificationsEnabled()) {
            return new HashSet<>();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Set<String> enabledChannels = new HashSet<>();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                    enabledChannels.add(channel.getId());
                }
            }
            return enabledChannels;
        } else {
            return getTopicChannelNames().keySet();
        }
    }


}
