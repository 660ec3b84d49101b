/*
 * Carries out what the user picks in a video's action sheet: sharing to social apps, saving,
 * making a GIF, copying a link, deleting, reporting, opening permissions and pinning. Actions that
 * need the video file go through startDownload, which stores the action id, asks for storage
 * permission, then tryToDownloadFirst either reuses a cached file or starts DownloadActivity for a
 * result, with the action id as request code. onSheetActivityResult reads the saved path and
 * passes it to performAction, which shares or opens the file and closes the sheet. actionType is
 * the one value carried across the permission round trip, and it is cleared once read.
 */
package com.mx.welvilor.action

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.mx.welvilor.App
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.activity.DownloadActivity
import com.mx.welvilor.activity.VideoClipGifActivity
import com.mx.welvilor.activity.VideoPermissionActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.MediaDownloader
import com.mx.welvilor.callback.IndexCallback
import com.mx.welvilor.dialog.ReportDialog
import com.mx.welvilor.tracking.AppsFlyerTracker
import com.mx.welvilor.tracking.InviteLinkBuilder
import com.mx.welvilor.event.FeedItemEvent2
import com.mx.welvilor.event.RemoveVideoEvent
import com.mx.welvilor.event.VideoDownloadEvent
import com.mx.welvilor.fcm.AnalyticsTracker
import com.mx.welvilor.listener.LoginCallbackAdapter
import com.mx.welvilor.listener.ValueCallback
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.preload.ActionReporter
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ClipboardUtils
import com.mx.welvilor.utils.FeedMediaUtils
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.SocialShareUtils
import com.mx.welvilor.utils.StorageUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.utils.UserUtils
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

/**
 * feedItem may be null, and most calls then pass a null id on. position is handed back to
 * shareCountCallback after saves and shares. fromType goes to analytics and the GIF screen.
 * notInterestListener only runs for action 7. feedItem is protected so subclasses can read it.
 */
open class DetailActionListener(
    protected val feedItem: FeedItem?,
    private val position: Int,
    private val fromType: Int,
    private val shareCountCallback: IndexCallback? = null,
    private val notInterestListener: View.OnClickListener? = null
) : ActionSheetListener {
    /**
     * Action id saved by startDownload until permission is granted. -1 means nothing is pending;
     * tryToDownloadFirst resets it to -1 as soon as it reads it.
     */
    private var actionType: Int = -1
    /**
     * Path from the latest download result; each result overwrites it.
     */
    private var downloadedPath = ""

    override fun onSheetActionSelected(fragment: ActionSheetFragment?, item: ActionItem?) {
        if (fragment == null || item == null || !ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }

        val videoItem = feedItem
        // A video with verifyStatus 0 blocks every action except 8, so a video still processing
        // can only be deleted. A null feedItem skips this check.
        if (videoItem != null && videoItem.verifyStatus == 0 && item.actionId != 8) {
            ToastUtils.showToast(R.string.video_processing_tips)
            return
        }
        // Ids 1-4, 6 and 9 need a local file and go through startDownload. Ids 1-3 first require
        // the target app to be installed. Any id not listed here does nothing.
        when (item.actionId) {
            // WhatsApp
            1 -> {
                if (SocialShareUtils.ensureWhatsAppInstalled(App.getContext())) {
                    startDownload(fragment, item)
                }
            }
            // Facebook
            2 -> {
                if (SocialShareUtils.ensureFacebookInstalled(App.getContext())) {
                    startDownload(fragment, item)
                }
            }
            // Messenger
            3 -> {
                if (SocialShareUtils.ensureMessengerInstalled(App.getContext())) {
                    startDownload(fragment, item)
                }
            }
            // More share targets
            4 -> {
                startDownload(fragment, item)
            }
            5 -> copyLink(fragment)
            // Add to downloads
            6 -> startDownload(fragment, item)
            7 -> {
                // The listener gets a null view, so it must not rely on its argument.
                notInterestListener?.onClick(null)
                FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
            }
            8 -> {
                removeVideo(fragment)
            }
            // Create GIF
            9 -> startDownload(fragment, item)
            11 -> doPermissions(fragment)
            12 -> doReport(fragment)
            14 -> switchPin(fragment, true)
            15 -> switchPin(fragment, false)
        }
    }

    /**
     * Request code 1 is the one startDownload passes with the storage permission. The `!!` below
     * relies on the visibility check turning away a null fragment.
     */
    override fun onSheetPermissionsResult(fragment: ActionSheetFragment?, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        if (requestCode == 1) {
            PermissionUtils.handlePermissionResult(permissions, grantResults, object : PermissionUtils.PermissionResultListener() {
                override fun onGranted() {
                    // Goes on with the action id that startDownload saved before asking.
                    tryToDownloadFirst(fragment!!)
                }

                override fun onDenied(permissions: Array<out String>) {
                    PermissionUtils.showStoragePermissionDialog(fragment!!.requireActivity(),
                            fragment.getString(R.string.save_video_permission_desc), fragment.fromStack, null)
                }
            })
        }
    }

    /**
     * requestCode is the action id that doDownload used. A cancelled or failed activity result is
     * ignored and the sheet stays open.
     */
    override fun onSheetActivityResult(fragment: ActionSheetFragment?, requestCode: Int, resultCode: Int, intent: Intent?) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment) || resultCode != RESULT_OK) {
            return
        }
        // The "savePath" extra is preferred, with "folderPath" as the fallback. If both are empty,
        // the user gets a failure toast and no action runs.
        downloadedPath = intent?.getStringExtra("savePath") ?: ""
        if (downloadedPath.isEmpty()) {
            downloadedPath = intent?.getStringExtra("folderPath").orEmpty()
        }

        if (downloadedPath.isEmpty()) {
            ToastUtils.showToast(R.string.download_failed)
            return
        }
        // Ids 1-4 count as social shares. A save with id 6, for example, is logged with false.
        val isSocialShare = requestCode == 1 ||
                requestCode == 2 ||
                requestCode == 3 ||
                requestCode == 4

        WelvilorAnalyticsLogger.logItemDownload(feedItem, fromType, position, isSocialShare, fragment?.fromStack)

        performAction(fragment!!, requestCode, downloadedPath)
    }

    /**
     * Logs the click, opens the permission screen for this item and closes the sheet.
     */
    private fun doPermissions(fragment: ActionSheetFragment) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        WelvilorAnalyticsLogger.logPermissionClicked(feedItem?.id,
                feedItem?.publisher?.id, fragment.fromStack)
        VideoPermissionActivity.launch(fragment.requireActivity(), feedItem, fragment.fromStack)
        FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
    }

    /**
     * A logged-out user is sent to login and the sheet is closed. The report dialog is not shown
     * afterwards, so the user has to pick report again.
     */
    private fun doReport(fragment: ActionSheetFragment) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        val activity = fragment.requireActivity()
        if (!UserManager.isLogin()) {
            LoginHelper.startLogin(activity, activity.supportFragmentManager, "login",
                    fromType, "reportClick", LoginCallbackAdapter(), fragment.fromStack)
            FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
            return
        }

        // Blocked users only see a toast, and the sheet stays open.
        if (UserUtils.isUserBlocked()) {
            ToastUtils.showToast(R.string.user_blocked_tips)
            return
        }

        // The dialog's result map is forwarded with the publisher id.
        ReportDialog(activity, feedItem?.id, { map ->
            WelvilorApi.logEvent(map, feedItem?.publisher?.id)
        }).show()
        FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
    }

    /**
     * Reached only from the confirm button in removeVideo. If the item is null or has no id,
     * nothing happens and the user gets no feedback.
     */
    private fun doDelete(fragment: ActionSheetFragment) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        val videoItem = feedItem
        if (videoItem != null && !TextUtils.isEmpty(videoItem.id)) {
            val activity = fragment.requireActivity()
            val loading = LoadingDialog(activity)
            // The loading dialog cannot be cancelled, so it blocks the screen until the request
            // answers.
            loading.setCancelable(false)
            loading.showWithMessage(fragment.getString(R.string.deleting))
            val params = HashMap<String, Any>()
            params["id"] = videoItem.id
            WelvilorApi.removeContent(params, object : BaseResultHandler<Void?>() {
                override fun onSuccess(v: Void?) {
                    loading.dismiss()
                    // The removal event is posted before the alive check, so listeners drop the
                    // video even if the sheet is gone. After that, the whole hosting activity is
                    // finished.
                    RemoveVideoEvent.post(videoItem.id)
                    if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                        return
                    }
                    WelvilorAnalyticsLogger.logItemDeleted(videoItem, fragment.fromStack)
                    fragment.requireActivity().finish()
                }

                override fun onError(code: Int, errMsg: String) {
                    loading.dismiss()
                    if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                        return
                    }
                    ToastUtils.showToast(R.string.delete_fail)
                }
            })
        }
    }
    
    /**
     * Does nothing if checkUserAllowed fails. The action id must be stored before the permission
     * request, because a grant that comes back through onSheetPermissionsResult has only the field
     * to tell it which action was chosen.
     */
    private fun startDownload(fragment: ActionSheetFragment, item: ActionItem) {
        if (!UserUtils.checkUserAllowed()) {
            return
        }
        actionType = item.actionId
        PermissionUtils.checkAndRequestFragmentPermissions(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                false, 1, object : PermissionUtils.PermissionCallbackAdapter() {
            override fun onGranted() {
                tryToDownloadFirst(fragment)
            }
        })
    }

    private fun tryToDownloadFirst(fragment: ActionSheetFragment) {
        // The value is read into a local and the field reset before the alive check, so a later
        // grant cannot reuse an old action.
        val actionType = this.actionType
        this.actionType = -1
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        // A null download URL becomes empty. A cached file in the download directory skips both
        // the download and the download tracking.
        val url: String = FeedMediaUtils.getH264DownInfo(feedItem).url ?: ""
        val cached = MediaDownloader.getInstance().findCachedFile(url, StorageUtils.getDownloadDirectory())
        if (cached != null && cached.isFile) {
            performAction(fragment, actionType, cached.absolutePath)
            return
        }

        // Ids 1-4 get true here. Save (6) and GIF (9) get false.
        val showToast = actionType == 1 || actionType == 2 ||
                actionType == 3 || actionType == 4
        AnalyticsTracker.getInstance().trackVideoDownload(fromType, feedItem, showToast)
        doDownload(fragment, actionType, url)
    }

    /**
     * The request code equals the action id, which is how onSheetActivityResult knows what to do
     * with the file.
     */
    private fun doDownload(fragment: ActionSheetFragment, actionType: Int, url: String) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        val downloadIntent = Intent(fragment.requireContext(), DownloadActivity::class.java)
        downloadIntent.putExtra("url", url)
        downloadIntent.putExtra("dirType", "Video")
        fragment.startActivityForResult(downloadIntent, actionType)
    }

    /**
     * Gets a local video path from either the cache or a finished download. For id 6 it posts
     * VideoDownloadEvent, reports "download", shows the saved toast and calls
     * onItemRemoved(position). For id 9 it opens the GIF editor with the file URI as intent data.
     */
    private fun performAction(fragment: ActionSheetFragment, actionType: Int, filePath: String) {
        when (actionType) {
            1 -> {
                SocialShareUtils.shareToWhatsAppWithType(fragment.requireActivity(), filePath, "video/*")
            }
            2 -> {
                SocialShareUtils.shareToFacebook(fragment.requireActivity(), filePath, "video/*", null)
            }
            3 -> {
                SocialShareUtils.shareToMessengerWithType(fragment.requireActivity(), filePath, "video/*")
            }
            4 -> {
                SocialShareUtils.shareFileToPackage(fragment.requireActivity(), null, File(filePath),
                        "video/*", null)
            }
            6 -> {
                VideoDownloadEvent.post(feedItem?.id)
                ActionReporter.report(feedItem?.id, "download")
                ToastUtils.showToast(R.string.video_saved_to_my_downloads)
                shareCountCallback?.onItemRemoved(position)
            }
            9 -> {
                val intent = Intent(fragment.requireActivity(), VideoClipGifActivity::class.java)
                // The item id is only added when an item exists. from_type is always sent.
                if (feedItem != null) {
                    intent.putExtra("item_id", feedItem.id)
                }
                val uri = Uri.fromFile(File(filePath))
                intent.data = uri
                intent.putExtra("from_type", fromType)
                fragment.requireActivity().startActivity(intent)
            }
        }

        // Share targets are also counted and logged as shares
        if (actionType == 1 ||
                actionType == 2 ||
                actionType == 3 ||
                actionType == 4) {
            // Shares also call onItemChanged(position), after the report and the log with the
            // target's label.
            ActionReporter.report(feedItem?.id, "share")

            val typeText = getTypeText(fragment, actionType)
            WelvilorAnalyticsLogger.logItemShared(feedItem, fromType, typeText, fragment.fromStack)
            shareCountCallback?.onItemChanged(position)
        }

        // The sheet is closed after every call, even if the id matched no branch.
        FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
    }

    /**
     * Asks for confirmation before deleting. Only the positive button calls doDelete, and the
     * negative button just dismisses. The sheet is not closed here.
     */
    private fun removeVideo(fragment: ActionSheetFragment) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        val resources = fragment.resources
        AlertDialog.Builder(fragment.requireActivity(), R.style.AlertPurpleButtonTheme)
                .setTitle(resources.getString(R.string.delete_video))
                .setMessage(resources.getString(R.string.sure_to_delete_video))
                .setPositiveButton(resources.getString(R.string.yes_delete), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        doDelete(fragment)
                    }

                }).setNegativeButton(resources.getString(R.string.no), null)
                .create().show()
    }

    private fun copyLink(fragment: ActionSheetFragment) {
        // The in-app detail deep link carries the item id and type as query parameters. It is
        // embedded as af_dp in an invite link whose u_code is the item id.
        val deeplink = Uri.parse("videoapp://app.example/page/detail").buildUpon()
            .appendQueryParameter("id", feedItem?.id)
            .appendQueryParameter("type", feedItem?.type).toString()
        val builder = InviteLinkBuilder.create("links.example")
        builder.setChannel("deeplink")
        builder.addParam("u_code", feedItem?.id)
        builder.addParam("af_dp", deeplink)
        // Link creation finishes later, in CopyLinkCallback.
        AppsFlyerTracker.getInstance().generateShareLink(builder, CopyLinkCallback(fragment))
    }

    /**
     * Holds only the fragment, so the nested class needs no outer instance.
     */
    private class CopyLinkCallback(private val fragment: ActionSheetFragment) : ValueCallback<String> {

        override fun onResult(link: String?) {
            // The link is copied and the sheet closed only when the link is non-empty and the
            // fragment is still alive. Otherwise the sheet stays open and no message appears.
            if (!TextUtils.isEmpty(link) && ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                val context = App.getContext()
                ClipboardUtils.copyToClipboard(context, link)
                FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
            }
        }
    }

    private fun switchPin(fragment: ActionSheetFragment, isPin: Boolean) {
        // The pin limit and count come from shared prefs, with defaults of 3 and 0. With total 3
        // and count 3, pinning is refused with a toast and the sheet closes. Unpinning is never
        // blocked.
        val pinTotal = SharedPrefUtils.getInt(App.getContext(), "pin_total", 3)
        val pinCount = SharedPrefUtils.getInt(App.getContext(), "pin_count", 0)
        if (isPin && pinCount >= pinTotal) {
            ToastUtils.showToast(fragment.getString(R.string.pin_limit_tips, pinTotal))
            FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
            return
        }

        WelvilorAnalyticsLogger.logPinnedClicked(if (isPin) 1 else 0)

        // The pin flag is sent as 1 to pin and 0 to unpin.
        WelvilorApi.getVideoPin(feedItem?.id, if (isPin) 1 else 0, object : BaseResultHandler<JSONObject>() {

            override fun onSuccess(json: JSONObject?) {
                val errMsg = json?.optString("error_msg")
                // A null body or any status other than 0 counts as failure. error_msg is shown
                // when present, on success as well, instead of the default text.
                if (json == null || json.optInt("status") != 0) { // failed
                    ToastUtils.showToast(if (errMsg.isNullOrEmpty()) App.getContext()
                            .getString(R.string.failed) else errMsg)
                    return
                }
                if (isPin) {
                    feedItem?.pin = 1
                    // The count comes from the snapshot taken before the request: a count of 2 is
                    // stored as 3. Unpinning never goes below 0.
                    SharedPrefUtils.putInt(App.getContext(), "pin_count", pinCount + 1)
                    ToastUtils.showToast(if (errMsg.isNullOrEmpty()) App.getContext()
                            .getString(R.string.pinned_to_top) else errMsg)
                } else {
                    feedItem?.pin = 0
                    SharedPrefUtils.putInt(App.getContext(), "pin_count",
                            if (pinCount > 0) pinCount - 1 else 0)
                    ToastUtils.showToast(if (errMsg.isNullOrEmpty()) App.getContext()
                            .getString(R.string.pin_to_top_cancelled) else errMsg)
                }
                // Other screens get the updated item, with its pin field already changed.
                EventBus.getDefault().post(FeedItemEvent2(feedItem))
            }

            override fun onError(code: Int, msg: String?) {
                ToastUtils.showToast(R.string.failed)
            }

        })
        // The sheet closes as soon as the request is sent. That is why the callbacks use only the
        // app context and toasts.
        FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
    }

    /**
     * Returns the label for ids 1-5 and an empty string for any other id.
     */
    private fun getTypeText(fragment: ActionSheetFragment, actionType: Int): String {
        return when (actionType) {
            1 -> fragment.getString(R.string.share_more_whatsapp)
            2 -> fragment.getString(R.string.share_more_facebook)
            3 -> fragment.getString(R.string.share_more_messenger)
            4 -> fragment.getString(R.string.share_more_more)
            5 -> fragment.getString(R.string.share_more_copy_link)
            else -> ""
        }
    }

    companion object

}
