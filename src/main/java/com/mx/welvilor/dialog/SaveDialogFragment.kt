/*
 * Shows a bottom sheet of actions on one feed item: save the video, mark it as not liked, or
 * report it. Saving runs as a chain: the user check, then the storage permission request with code
 * 1, answered either through the callback passed to PermissionUtils or in
 * onRequestPermissionsResult. It then either shows a toast when the file is already in the
 * download directory, or launches DownloadActivity for a result whose returned path triggers
 * logging, an event post, a report and dismissal. Arguments come from newInstance and are read in
 * onViewCreated, so the fields hold their defaults until then.
 */
package com.mx.welvilor.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.activity.DownloadActivity
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.MediaDownloader
import com.mx.welvilor.event.VideoDownloadEvent
import com.mx.welvilor.fcm.AnalyticsTracker
import com.mx.welvilor.fragment.BaseBottomSheetFragment
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.LoginCallbackAdapter
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.preload.ActionReporter
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.FeedMediaUtils
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.StorageUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.utils.UserUtils
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

class SaveDialogFragment : BaseBottomSheetFragment() {
    private var feedItem: FeedItem? = null

    /**
     * Stays -1 only when there are no arguments at all; Bundle.getInt returns 0 for a missing key.
     */
    private var fromType: Int = -1
    private var position: Int = -1
    /**
     * Set from outside through setNotLikeListener and invoked before the sheet is removed when the
     * not-like row is tapped.
     */
    private var notLikeListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            feedItem = it.getParcelable("feedItem")
            position = it.getInt("position")
            fromType = it.getInt("fromType")
        }

        requireView().findViewById<AppCompatTextView>(R.id.save_tv).setOnClickListener {
            if (UserUtils.checkUserAllowed()) {
                checkPermissions()
            } else {
                // A user who fails the check gets no download, and the sheet simply closes.
                FragmentUtils.removeFragmentSafely(fragmentManager, this)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.not_like_tv).setOnClickListener {
            notLikeListener?.onClick(it)
            FragmentUtils.removeFragmentSafely(fragmentManager, this)
        }

        requireView().findViewById<AppCompatTextView>(R.id.report_tv).setOnClickListener {
            if (!UserManager.isLogin()) {
                LoginHelper.startLogin(activity, parentFragmentManager, "login", fromType, "reportClick", LoginCallbackAdapter(), createFromStack())
            } else if (!UserUtils.isUserBlocked()) {
                // The report dialog's event map is sent with the publisher id, which may be null
                // when the item or its publisher is missing.
                ReportDialog(requireActivity(), feedItem?.id) { eventMap ->
                    WelvilorApi.logEvent(
                        eventMap,
                        feedItem?.publisher?.id
                    )
                }.show()
            } else {
                ToastUtils.showToast(R.string.user_blocked_tips)
            }
            // Runs after every branch, so the sheet closes even while login or the report dialog
            // is still showing.
            FragmentUtils.removeFragmentSafely(fragmentManager, this)
        }


        // The not-like row and its divider stay visible only when fromType is 1.
        if (fromType != 1) {
            requireView().findViewById<AppCompatTextView>(R.id.not_like_tv).visibility = View.GONE
            requireView().findViewById<View>(R.id.divide_line1).visibility = View.GONE
        }


        // The publisher's own video cannot be reported or disliked
        val userInfo = UserManager.getUserInfo()
        if (userInfo != null && TextUtils.equals(userInfo.id, feedItem?.publisher?.id)) {
            requireView().findViewById<AppCompatTextView>(R.id.report_tv).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.not_like_tv).visibility = View.GONE
            requireView().findViewById<View>(R.id.divide_line).visibility = View.GONE
            requireView().findViewById<View>(R.id.divide_line1).visibility = View.GONE
        }
    }

    private fun checkPermissions() {
        // Request code 1 ties this request to the matching branch in onRequestPermissionsResult,
        // which also calls startDownload when access is granted.
        PermissionUtils.checkAndRequestFragmentPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), false, 1, object : PermissionUtils.PermissionCallbackAdapter() {
            override fun onGranted() {
                startDownload()
            }
        })
    }

    private fun startDownload() {

        // A missing URL becomes an empty string, which is still passed to the cache lookup and to
        // DownloadActivity.
        val url = FeedMediaUtils.getH264DownInfo(feedItem).url ?: ""

        val downloadPath = MediaDownloader.getInstance().findCachedFile(url, StorageUtils.getDownloadDir())

        // The download is tracked before it is known whether a cached copy exists, so it is
        // counted in both branches below.
        AnalyticsTracker.getInstance().trackVideoDownload(fromType, feedItem, false)

        if (downloadPath != null && downloadPath.isFile) {
            ToastUtils.showToast(R.string.video_saved_to_my_downloads)
            FragmentUtils.removeFragmentSafely(fragmentManager, this)
        } else {
            val intent = Intent(activity, DownloadActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("dirType", "Video")
            // Request code 2 is not checked in onActivityResult, which acts on any RESULT_OK
            // result.
            startActivityForResult(intent,2)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                PermissionUtils.handlePermissionResult(permissions, grantResults, object : PermissionUtils.PermissionResultListener() {
                    override fun onGranted() {
                        startDownload()
                    }
                    override fun onDenied(permissions: Array<out String>) {
                        PermissionUtils.showStoragePermissionDialog(activity, getString(R.string.save_video_permission_desc), createFromStack(), null)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The path is taken from savePath, falling back to folderPath; if both are null or empty,
        // the download is reported as failed and the sheet stays open.
        var savePath = data?.getStringExtra("savePath")
        if (savePath.isNullOrEmpty()) {
            savePath = data?.getStringExtra("folderPath")
        }
        if (savePath.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.download_failed)
        } else {
            WelvilorAnalyticsLogger.logItemDownload(feedItem, fromType, position, false, createFromStack())
            VideoDownloadEvent.post(feedItem?.id)
            ActionReporter.report(feedItem?.id, "download")
            ToastUtils.showToast(R.string.video_saved_to_my_downloads)
            FragmentUtils.removeFragmentSafely(fragmentManager, this)
        }
    }

    fun setNotLikeListener(l: View.OnClickListener?) {
        notLikeListener = l
    }

    companion object {
        /**
         * The keys written here are the ones read back in onViewCreated; fromStack is stored
         * through FromStack.putToBundle alongside them.
         */
        fun newInstance(feedItem: FeedItem?, fromType: Int, position: Int, fromStack: FromStack?): SaveDialogFragment {
            val args = Bundle()
            args.putParcelable("feedItem", feedItem)
            args.putInt("fromType", fromType)
            args.putInt("position", position)
            FromStack.putToBundle(args, fromStack)
            return SaveDialogFragment().apply {
                arguments = args
            }
        }
    }
}
