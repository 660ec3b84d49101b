/*
 * Runs a Google Play in-app update check and drives the update UI from its result.
 * startUpdateCheck asks the AppUpdateManager for update info. The success listener maps the update
 * priority to a flexible or immediate type; for automatic checks it also uses staleness days.
 * handleUpdatePriority and tryStartUpdate then open the Play update flow under request code 530,
 * and its result returns through onUpdateResult. While a flexible download runs, the install-state
 * listener feeds an UpdateProgressView in the host container, and that view's callbacks install,
 * retry or skip. Skipped and downloaded version codes persist in shared preferences, and release
 * unregisters the listener and clears the container.
 */
package com.mx.welvilor.inappupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.mx.welvilor.App;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.ad.AppOpenAdManager;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.ToastUtils;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.next.innovation.takatak.lite.R;

import app.log.AppLogger;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class InAppUpdateChecker {
    // 1: in-place check started by the user, 0: automatic check
    private int updateMode;
    // 0: flexible update, 1: immediate update
    private int updateType;

    private HomeActivity activity;
    private UpdateProgressView progressView;
    private UpToDateDialog upToDateDialog;
    private ViewGroup container;
    /**
     * Latest info from the success listener. tryStartUpdate does nothing while it is null, and the
     * install-state and skip paths read its version code.
     */
    private AppUpdateInfo availableUpdate;
    private AppUpdateManager updateManager;
    /**
     * Set on the first pending or downloading event and cleared on downloaded, failed or canceled.
     * In manual mode it limits the update-exists toast to that first event.
     */
    private boolean isDownloading = false;
    /**
     * Set by the host through setResumed. handleUpdatePriority starts a flexible update only while
     * it is true.
     */
    private volatile boolean resumed = false;
    /**
     * Set when the user hides the view during pending or download. Pending and progress events
     * then leave the view hidden until showUpdateExistToast clears the flag.
     */
    private boolean isSkipped = false;
    private boolean pendingShow = false;
    /**
     * Stamped by openGoogleUpdate. onUpdateResult subtracts it to tell a cancel after the flow
     * opened from one that came back almost at once.
     */
    private long lastUpdateStartTime;


    private OnSuccessListener<AppUpdateInfo> onSuccessListener = appUpdateInfo -> {
        availableUpdate = appUpdateInfo;
        int availableVersionCode = appUpdateInfo.availableVersionCode();
        AppLogger.logInfoTagged("InAppUpdateChecker", " availableVersionCode:%d currentVersionCode:%d installStatus:%d updateAvailability:%d updatePriority:%d",
                availableVersionCode, 20010855, appUpdateInfo.installStatus(), appUpdateInfo.updateAvailability(), appUpdateInfo.updatePriority());
        // A manual check whose available code is not above the fixed 20010855 (logged as
        // currentVersionCode) only switches the open dialog to its title state and starts nothing.
        if (availableVersionCode <= 20010855 && updateMode == 1) {
            getUpToDateDialog().showTitleState();
            return;
        }
        int updatePriority = appUpdateInfo.updatePriority();
        // Manual checks use priority alone: 0 to 3 gives flexible, 4 and above immediate.
        // Automatic checks also weigh staleness. Priority 1 or 2 goes flexible at 45 stale days,
        // immediate at 90, and nothing at 30 days or with no staleness. Priority 3 is flexible,
        // above 3 immediate, and 0 or below nothing.
        if (updateMode == 1) {
            if (updatePriority <= 3) {
                handleUpdatePriority(0);
            } else {
                handleUpdatePriority(1);
            }
        } else {
            AppLogger.logInfoTagged("InAppUpdateChecker", "updatePriority:%d stalenessDays:%s ", updatePriority, appUpdateInfo.clientVersionStalenessDays());
            if (updatePriority > 0 && updatePriority < 3) {//no update needed in one month
                if (appUpdateInfo.clientVersionStalenessDays() != null) {
                    int stalenessDay = appUpdateInfo.clientVersionStalenessDays();
                    if (stalenessDay <= 30) {
                        onNoUpdateNeeded();
                    } else if (stalenessDay <= 60) {
                        handleUpdatePriority(0);
                    } else {
                        handleUpdatePriority(1);
                    }
                } else {
                    onNoUpdateNeeded();
                }
            } else if (updatePriority == 3) {
                handleUpdatePriority(0);
            } else if (updatePriority > 3) {
                handleUpdatePriority(1);
            } else {
                onNoUpdateNeeded();
            }
        }
    };

    private OnFailureListener onFailureListener = e -> {
        AppLogger.logInfoTagged("InAppUpdateChecker", "e:%s", e.toString());
        // The dialog is shown by a manual startUpdateCheck, and a failure ends its waiting state.
        // Otherwise only the log line happens.
        if (getUpToDateDialog().isShowing()) {
            getUpToDateDialog().showTitleState();
        }
    };

    private InstallStateUpdatedListener installStateListener = state -> {
        AppLogger.logInfoTagged("InAppUpdateChecker", "state.installStatus():%d     appUpdateType:%d   download: %d / %d ", state.installStatus(), updateType, state.bytesDownloaded(), state.totalBytesToDownload());
        switch (state.installStatus()) {
            case 1: // pending
                if (!isSkipped) {
                    showProgressState(UpdateProgressView.STATE_NORMAL_PENDING);
                }
                // With the isDownloading check, the toast fires once per download, on the first
                // pending or downloading event of a manual check.
                if (updateMode == 1 && !isDownloading) {
                    showUpdateExistToast();
                }
                isDownloading = true;
                break;
            case 2: // downloading
                if (updateMode == 1 && !isDownloading) {
                    showUpdateExistToast();
                }
                isDownloading = true;
                // Zero byte counts are passed over, so updateProgress always gets a non-zero
                // total. The view is built here if no pending event came first.
                if (state.bytesDownloaded() != 0 && state.totalBytesToDownload() != 0 && !isSkipped) {
                    if (progressView == null) {
                        initProgressView();
                    }
                    progressView.updateProgress(state.bytesDownloaded(), state.totalBytesToDownload());
                }
                break;
            case 11: // downloaded
                isDownloading = false;
                // Stores the finished version so a later tryStartUpdate that finds the update in
                // progress can show the install state at once. Unlike the pending event this
                // ignores isSkipped, since showProgressState always makes the view visible.
                SharedPrefUtils.putInt(activity, "key_update_downloaded_version", availableUpdate.availableVersionCode());
                showProgressState(UpdateProgressView.STATE_DOWNLOADED_WITH_DIALOG);
                break;
            case 5: // failed
                isDownloading = false;
                // A failed immediate update calls initInAppUpdateChecker(0) on the activity. A
                // failed flexible one shows the retry state, whose button calls
                // initInAppUpdateChecker(1).
                if (updateType == 1) {
                    activity.initInAppUpdateChecker(0);
                } else {
                    showProgressState(UpdateProgressView.STATE_RETRY);
                }
                break;
            case 6: // canceled
                isDownloading = false;
                break;
            default:
                break;
        }
    };

    public InAppUpdateChecker(HomeActivity activity, ViewGroup container, int updateMode) {
        this.updateMode = updateMode;
        this.activity = activity;
        this.updateManager = AppUpdateManagerFactory.create(this.activity);
        // The listener stays registered for the object's whole life, and release unregisters it.
        this.updateManager.registerListener(installStateListener);
        this.container = container;
        pendingShow = false;
    }

    /**
     * Removes earlier children so the container holds only this view, then wires it to
     * updateInterface and starts it pending. It also asks the activity to show the container and
     * logs the window as shown.
     */
    private void initProgressView() {
        progressView = new UpdateProgressView(activity);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(progressView);
        progressView.setOnUpdateInterface(updateInterface);
        progressView.setState(UpdateProgressView.STATE_NORMAL_PENDING);
        if (activity != null) {
            activity.setUpdateContainerVisible(true);
        }
        WelvilorAnalyticsLogger.sendUpdateWindowShown();
    }

    /**
     * onStateAction gets the view's state when its action button is tapped. The downloaded state
     * installs through completeUpdate, and the retry state calls initInAppUpdateChecker(1).
     */
    UpdateProgressView.UpdateListener updateInterface = new UpdateProgressView.UpdateListener() {
        @Override
        public void onStateAction(int state) {
            if (state == UpdateProgressView.STATE_DOWNLOADED_WITH_DIALOG) {
                updateManager.completeUpdate();
            } else if (state == UpdateProgressView.STATE_RETRY) {
                activity.initInAppUpdateChecker(1);
            }
        }

        @Override
        public void onAttached() {

        }

        @Override
        public void onSkipChoice(int state) {
            // Skipping while connecting or downloading only hides the view, and the download goes
            // on. Skipping at retry or downloaded stores the version, so tryStartUpdate passes it
            // over for flexible updates, and removes the view.
            if (state == UpdateProgressView.STATE_NORMAL_PENDING || state == UpdateProgressView.STATE_IN_PROGRESS) {
                isSkipped = true;
                progressView.setVisibility(View.GONE);
            } else {
                SharedPrefUtils.putInt(activity, "key_update_skip_version", availableUpdate.availableVersionCode());
                container.removeAllViews();
            }

            if (activity != null) {
                activity.setUpdateContainerVisible(false);
            }
        }
    };

    public void showDownloadedToast() {
        ToastUtils.showToast(R.string.in_app_update_downloaded);
    }

    /**
     * Also undoes a skip: it clears isSkipped and shows the view again, so a manual check brings
     * back a hidden download.
     */
    public void showUpdateExistToast() {
        ToastUtils.showToast(R.string.in_app_update_exist);
        isSkipped = false;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Afterwards updateManager is null, so tryStartUpdate does nothing. startUpdateCheck needs the
     * manager, so call it only before release.
     */
    public void release() {
        if (updateManager != null) {
            updateManager.unregisterListener(installStateListener);
        }
        updateManager = null;
        if (upToDateDialog != null && upToDateDialog.isShowing()) {
            upToDateDialog.dismiss();
        }
        container.removeAllViews();
    }

    private void handleUpdatePriority(int updateType) {
        this.updateType = updateType;
        // Type 1 calls showAd and then releaseAd, and starts even when not resumed. Type 0
        // waits for resumed; otherwise it sets pendingShow, which the caller reads through
        // isPending.
        if (updateType == 1) {
            AppOpenAdManager.INSTANCE.showAd();
            AppOpenAdManager.INSTANCE.releaseAd();
            tryStartUpdate();
        } else {
            if (resumed) {
                tryStartUpdate();
            } else {
                pendingShow = true;
            }
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isPending() {
        return pendingShow;
    }

    public void tryStartUpdate() {
        // Cleared first, so a deferred start is used up even if this call ends up skipping the
        // version.
        pendingShow = false;
        if (availableUpdate != null && updateManager != null) {
            int skipVersionCode = SharedPrefUtils.getInt(activity, "key_update_skip_version", -1);
            int availableVersionCode = availableUpdate.availableVersionCode();
            // The skip key defaults to -1, so nothing is skipped until a version is stored. With
            // 105 stored, an available 105 is skipped for flexible, but an immediate update still
            // goes ahead.
            if ((availableVersionCode <= skipVersionCode) && updateType != 1) {
                AppLogger.logInfoTagged("InAppUpdateChecker", "skip  --- availableVersionCode:%d skipVersionCode:%s appUpdateType:%d", availableVersionCode, skipVersionCode, updateType);
            } else {
                if (updateMode == 1) {
                    getUpToDateDialog().dismiss();
                }
                AppLogger.logInfoTagged("InAppUpdateChecker", "appUpdateType: %d  updateAvailability(): %d", updateType, availableUpdate.updateAvailability());
                // 2: update available, 3: an update is already in progress
                if (availableUpdate.updateAvailability() == 2) {
                    // Request the update.
                    openGoogleUpdate(availableUpdate, updateType);
                } else if (availableUpdate.updateAvailability() == 3) {
                    if (updateMode == 1) {
                        showDownloadedToast();
                    }
                    // A stored downloaded code equal to the available code means a flexible
                    // download already finished, so the install state is shown at once.
                    if (updateType == 0 && SharedPrefUtils.getInt(activity, "key_update_downloaded_version", -1) == availableUpdate.availableVersionCode()) {
                        showProgressState(UpdateProgressView.STATE_DOWNLOADED_WITH_DIALOG);
                    }
                    try {
                        // Reopens the flow for the update already in progress, with the same
                        // request code 530 that onUpdateResult checks.
                        updateManager.startUpdateFlowForResult(availableUpdate, updateType, activity, 530);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startUpdateCheck() {
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(onSuccessListener);
        appUpdateInfoTask.addOnFailureListener(onFailureListener);
        if (updateMode == 1) {
            // A manual check clears any stored skip version so its result is never passed over. It
            // also shows the dialog while the task is pending.
            SharedPrefUtils.putInt(activity, "key_update_skip_version", -1);
            getUpToDateDialog().show();
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public InAppUpdateChecker setResumed(boolean resumed) {
        this.resumed = resumed;
        return this;
    }

    /**
     * Built once, on the activity the tracker reports as top at the first call, and reused
     * afterwards.
     */
    public UpToDateDialog getUpToDateDialog() {
        if (upToDateDialog == null) {
            upToDateDialog = new UpToDateDialog(App.getApp().getTopActivityTracker().getTopActivity());
        }
        return upToDateDialog;
    }

    private void onNoUpdateNeeded() {

    }

    private void showProgressState(int state) {
        if (progressView == null) {
            initProgressView();
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setState(state);
        }
    }

    private void openGoogleUpdate(AppUpdateInfo updateInfo, int appUpdateType) {
        AppLogger.logInfoTagged("InAppUpdateChecker", "openGoogleUpdate: %d", appUpdateType);
        // Logs "skip" for flexible and "noskip" for immediate, along with 20010855 and the
        // available code.
        WelvilorAnalyticsLogger.logUpdateShown(appUpdateType == 0 ? "skip" : "noskip", 20010855, updateInfo.availableVersionCode());
        lastUpdateStartTime = System.currentTimeMillis();
        try {
            // The request is made only when updateInfo.isUpdateTypeAllowed(appUpdateType) returns
            // true. Otherwise it is only logged.
            if (updateInfo.isUpdateTypeAllowed(appUpdateType)) {
                updateManager.startUpdateFlowForResult(updateInfo, appUpdateType, activity, 530);
            } else {
                AppLogger.logInfoTagged("InAppUpdateChecker", "openGoogleUpdate fail appUpdateType: %d", appUpdateType);
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void onUpdateResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 530) {
            long updateCost = System.currentTimeMillis() - lastUpdateStartTime;
            AppLogger.logInfoTagged("InAppUpdateChecker", "onActivityResult resultCode:%s  mUpdateType:%d  isDownloading:%s  delta:%s",
                    resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : resultCode + "", updateType, isDownloading, updateCost);
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel after more than 300 ms, e.g. 5000 ms, means the user closed an opened
                // flow. Flexible then stores the skip version and immediate calls
                // App.getApp().clearTasks(). At 300 ms or less, e.g. 120 ms, sendUpdateShowFailed
                // is logged. Results other than cancel are only logged.
                if (updateCost > 300L) {
                    if (updateType == 0) {
                        SharedPrefUtils.putInt(activity, "key_update_skip_version", availableUpdate.availableVersionCode());
                    } else {
                        App.getApp().clearTasks();
                    }
                } else {
                    WelvilorAnalyticsLogger.sendUpdateShowFailed();
                }
            }
        }
    }

    public static class UpToDateDialog extends AppCompatDialog {
        private TextView contentView;
        private TextView titleView;
        private TextView okView;

        public UpToDateDialog(@NonNull Context context) {
            super(context, R.style.CustomNonFloatingDialogTheme);
            setContentView(R.layout.dialog_update_to_date);
            contentView = findViewById(R.id.tv_content);
            titleView = findViewById(R.id.tv_title);
            okView = findViewById(R.id.tv_ok);
            if (okView != null) {
                okView.setOnClickListener(v -> dismiss());
            }

        }

        /**
         * Hides the content text and shows the title and the OK button; the constructor wired OK
         * to dismiss.
         */
        public void showTitleState() {
            contentView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.VISIBLE);
        }

    }

}
