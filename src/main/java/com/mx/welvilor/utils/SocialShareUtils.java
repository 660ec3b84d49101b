/*
 * Helpers that share media, text or the app's own installed package with other apps through
 * ACTION_SEND intents. Install checks go through isPackageInstalled, and the ensure methods add a
 * toast naming the missing app. Files become FileProvider content URIs on Android N and later, and
 * file URIs before that. An empty share text is replaced by a store-link string for this package.
 * The apk share copies the installed package file into the Download folder, remembers its source
 * path in shared preferences to avoid recopying, then shares the copy.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.next.innovation.takatak.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SocialShareUtils {
    /**
     * Returns false and shows a toast when com.facebook.katana is absent, so callers can stop
     * before building a share intent.
     */
    public static boolean ensureFacebookInstalled(Context app) {
        if (!isPackageInstalled(app, "com.facebook.katana")) {
            ToastUtils.showToast(app.getString(R.string.app_uninstall, app.getString(R.string.share_more_facebook)));
            return false;
        }
        return true;
    }

    /**
     * getPackageInfo throws for an unknown package. Any exception leaves info null, which reads as
     * not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return info != null;
    }

    public static boolean ensureWhatsAppInstalled(Context app) {
        if (!isPackageInstalled(app, "com.whatsapp")) {
            ToastUtils.showToast(app.getString(R.string.app_uninstall, app.getString(R.string.share_more_whatsapp)));
            return false;
        }
        return true;
    }

    /**
     * Builds the path Download/<app_main_name>.apk under external storage without creating the
     * file. Returns null only if building the path throws.
     */
    private static File getDownloadApkFile(Context context) {
        File apkFile = null;
        try {
            apkFile = new File(Environment.getExternalStorageDirectory(), String.format("Download/%s.apk", context.getString(R.string.app_main_name)));
        } catch (Exception ignored) {
        }
        return apkFile;
    }

    /**
     * The installed package's sourceDir is the apk the system runs. Returns null if the lookup
     * throws.
     */
    private static File getInstalledApkFile(Context context) {
        File apkFile = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            apkFile = new File(info.applicationInfo.sourceDir);
        } catch (Exception ignored) {
        }
        return apkFile;
    }

    public static boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    /**
     * Tries the market scheme first. If no activity handles it, startActivity throws and the
     * store's web page for the same package id is opened instead. NEW_TASK lets a non-activity
     * context start either one.
     */
    public static void openInPlayStore(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String url = String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName());
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ignored) {
                // If the fallback also fails, the first exception is the one printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the com.whatsapp package. getLaunchIntentForPackage returns null when the package
     * has no launcher entry, and then nothing starts.
     */
    public static void openWhatsApp(Context context) {
        if (!isWhatsAppInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_uninstall, "WhatsApp"), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only if the package is installed, both file paths resolve, any needed copy
     * succeeds and a share activity resolves.
     */
    public static boolean shareApkViaWhatsApp(Context context) {
        if (!isWhatsAppInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_uninstall, "WhatsApp"), Toast.LENGTH_SHORT).show();
            return false;
        }

        File shareFile = getDownloadApkFile(context);
        if (shareFile == null) {
            return false;
        }

        File apkFile = getInstalledApkFile(context);
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }

        boolean isSuccess = true;
        String key = "apk_origin_path";
        String originPath = SharedPrefUtils.getString(context, key);
        // copy the installed apk again unless the same apk was already copied
        if (!shareFile.isFile() || !TextUtils.equals(apkFile.getPath(), originPath)) {
            // Example: if the stored path differs from the current sourceDir, the copy is redone
            // even though the Download file exists. The new path is stored only after a successful
            // copy.
            isSuccess = copyFile(apkFile.getPath(), shareFile.getPath());
            if (isSuccess) {
                SharedPrefUtils.putString(context, key, apkFile.getPath());
            }
        }

        // A failed copy short-circuits here, so the share is never attempted.
        isSuccess = isSuccess && shareFileToWhatsApp(context, shareFile.getPath());

        return isSuccess;
    }

    /**
     * Storage permission was granted for the apk share, so the share goes ahead.
     */
    public static void onPermissionGranted(Activity activity) {
        shareApkViaWhatsApp(activity);
    }

    public static boolean ensureMessengerInstalled(Context app) {
        if (!isPackageInstalled(app, "com.facebook.orca")) {
            ToastUtils.showToast(app.getString(R.string.app_uninstall, app.getString(R.string.share_more_messenger)));
            return false;
        }
        return true;
    }

    public static boolean shareToFacebook(Activity activity, String filePath, String type, String shareText) {
        // A finishing or destroyed activity cannot start a chooser. isDestroyed exists only from
        // API 17, hence the version check.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return false;
        }
        // Without a file path only the text is shared. With a path, the file goes out with an
        // empty text, which getShareText replaces with the default store text.
        if (TextUtils.isEmpty(filePath)) {
            return shareTextToPackage(activity, "com.facebook.katana", type, shareText);
        }

        return shareFileToPackage(activity, "com.facebook.katana", new File(filePath), type, "");
    }

    public static boolean shareFileToWhatsApp(Context context, String filePath) {
        return shareToWhatsApp(context, filePath, "*/*", null);
    }

    public static boolean shareToWhatsAppWithType(Context context, String filePath, String shareType) {
        return shareToWhatsApp(context, filePath, shareType, null);
    }

    /**
     * Android N and later reject file URIs handed to other apps, so a FileProvider URI under
     * authority <package>.fileProvider is used there. getUriForFile throws if the provider's
     * configured paths do not cover the file.
     */
    private static Uri toShareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static String getShareText(Context context, String shareText) {
        if (TextUtils.isEmpty(shareText)) {
            // The default text is share_content_google_play formatted with this package name.
            return context.getResources().getString(R.string.share_content_google_play, context.getPackageName());
        }
        return shareText;
    }

    private static boolean copyFile(String srcPath, String destPath) {
        boolean isSuccess = true;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // FileOutputStream truncates an existing destination, then transferTo copies from
            // offset 0 for the whole source size.
            inChannel = new FileInputStream(srcPath).getChannel();
            outChannel = new FileOutputStream(destPath).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            // Each channel is closed in its own try, so a failure closing one still closes the
            // other.
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * setClassName names one exact activity inside com.facebook.orca, so only that activity can
     * receive the share.
     */
    public static boolean shareToMessenger(Context context, String filePath, String shareType, String shareText) {
        Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so it must run before the addFlags(NEW_TASK) call
                // below. The read grant lets the receiver open the content URI.
                mShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Uri uriToImage = toShareUri(context, file);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        }
        mShareIntent.setType(shareType);
        mShareIntent.setPackage("com.facebook.orca");
        mShareIntent.setClassName("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(context, shareText));
        mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity checks the target intent, not the chooser. If nothing matches, no
        // activity starts and false is returned.
        if (mShareIntent.resolveActivity(context.getPackageManager()) != null) {
            Intent intent = Intent.createChooser(mShareIntent, "No where to go");
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Same flow as shareToMessenger, but restricted only by the package com.whatsapp, so any of
     * that package's share activities may receive it.
     */
    public static boolean shareToWhatsApp(Context context, String filePath, String shareType, String shareText) {
        Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Uri uriToImage = toShareUri(context, file);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        }
        mShareIntent.setType(shareType);
        mShareIntent.setPackage("com.whatsapp");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(context, shareText));
        mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mShareIntent.resolveActivity(context.getPackageManager()) != null) {
            Intent intent = Intent.createChooser(mShareIntent, "No where to go");
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * shareType is not used: the type is always text/plain. An empty package name lets the system
     * offer every app that takes text. shareText also serves as the chooser title.
     */
    public static boolean shareTextToPackage(Context context, String packageName, String shareType, String shareText) {
        try {
            Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            mShareIntent.setType("text/plain");
            if (!TextUtils.isEmpty(packageName)) {
                mShareIntent.setPackage(packageName);
            }
            mShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            Intent intent = Intent.createChooser(mShareIntent, shareText);
            if (mShareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean shareFileToPackage(Context context, String packageName, File file, String shareType, String shareText) {
        return shareFileWithText(context, packageName, file, shareType, shareText, null);
    }

    /**
     * Any exception, such as FileProvider rejecting a file outside its configured paths, is
     * printed and gives false.
     */
    public static boolean shareFileWithText(Context context, String packageName, File file, String shareType, String shareText, String chooseTitle) {
        try {
            Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            Uri uriToImage = toShareUri(context, file);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            mShareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(context, shareText));
            mShareIntent.setType(shareType);
            if (!TextUtils.isEmpty(packageName)) {
                mShareIntent.setPackage(packageName);
            }
            Intent intent = Intent.createChooser(mShareIntent, chooseTitle);
            if (mShareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same as shareToMessenger with no text, so the default store text is attached.
     */
    public static boolean shareToMessengerWithType(Context context, String filePath, String shareType) {
        return shareToMessenger(context, filePath, shareType, null);
    }

}
