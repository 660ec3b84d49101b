/*
 * Shows the signed-in user's profile card and turns that card into a PNG that is saved or shared.
 * On Save or Share, the card view is drawn into a bitmap, written to the download directory and
 * added to the gallery. Then either a toast is shown and the save is logged, or a share action
 * sheet opens for the file. The actionShare flag records which button was tapped, because
 * startShare runs later, after storage permission is granted through either the checkPermission
 * callback or onRequestPermissionsResult. shareFilePath holds the file from the last successful
 * write, so later taps reuse that file without rendering it again.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.action.ActionSheetFragment
import com.mx.welvilor.action.ShareFileAction
import com.mx.welvilor.action.ShareOnlyActionProvider
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ImageUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.StorageUtils
import com.mx.welvilor.utils.ToastUtils
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_share_my_profile.*
import java.io.File
import java.io.FileOutputStream

class ShareMyProfileActivity : ActivityBase() {

    /**
     * Null until a write succeeds, and reset to null when a write fails, so the next tap goes
     * through the permission and render steps again.
     */
    private var shareFilePath: String? = null
    /**
     * True for Share and false for Save; startShare reads it to pick the branch after permission
     * is granted.
     */
    private var actionShare = false
    private var userInfo: UserInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_my_profile)

        initView()
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Logs a profile share event with type "save"; only the two save branches call it, never the
     * share branch.
     */
    private fun addTrack() {
        WelvilorAnalyticsLogger
            .logItemSharedWithType(null, "profile", 29, "save", fromStack)
    }

    private fun saveProfile() {
        // A non-empty path means the card is already on disk, so only the toast and log run and no
        // new file is written.
        if (shareFilePath.isNullOrEmpty()) {
            checkPermission()
        } else {
            ToastUtils.showToast(resources.getString(R.string.save_in_phone))
            addTrack()
        }
    }

    private fun shareProfile() {
        if (shareFilePath.isNullOrEmpty()) {
            checkPermission()
        } else {
            shareToMoreOptions()
        }
    }

    private fun shareToMoreOptions() {
        val fragment = ActionSheetFragment.newInstance(
            ShareOnlyActionProvider(),
            ShareFileAction(shareFilePath),
            fromStack
        )
        FragmentUtils.showFragment(supportFragmentManager, fragment, "actionDialog")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the drawing cache that getBitmap turned on, which also drops the bitmap that was
        // handed out.
        card_View.isDrawingCacheEnabled = false
        card_View.destroyDrawingCache()
    }

    private fun initView() {
        userInfo = UserManager.getUserInfo()
        // With no user the activity finishes before any listener is set; the toolbar setup in
        // onCreate still runs afterwards.
        if (userInfo == null) {
            finish()
            return
        }
        tv_name.text = userInfo!!.name
        val takaid = UserManager.getUserInfo().takaid
        // A null or empty id hides both the id text and tv_search together.
        if (!TextUtils.isEmpty(takaid)) {
            tv_id.text = String.format(
                resources.getString(R.string.takatak_id),
                takaid
            )
            tv_search.visibility = View.VISIBLE
            tv_id.visibility = View.VISIBLE
        } else {
            tv_search.visibility = View.GONE
            tv_id.visibility = View.GONE
        }

        // Gender "1" shows the male icon and "2" the female icon; any other value, or null, hides
        // the icon.
        userInfo!!.gender?.let { gender ->
            when (gender) {
                "1" -> {
                    iv_gender.setImageDrawable(resources.getDrawable(R.drawable.ic_gender_male))
                    iv_gender.visibility = View.VISIBLE
                }
                "2" -> {
                    iv_gender.setImageDrawable(resources.getDrawable(R.drawable.ic_gender_female))
                    iv_gender.visibility = View.VISIBLE
                }
                else -> iv_gender.visibility = View.GONE
            }
        } ?: run {
            iv_gender.visibility = View.GONE
        }
        tv_introduction.text = UserManager.getUserInfo().introduction
        GlideApp.with(this).load(UserManager.getUserInfo().avatar)
            .placeholder(R.drawable.ic_avatar_gray)
            .error(R.drawable.ic_avatar_gray)
            .into(iv_avatar)
        iv_verified.visibility = if (userInfo!!.isVerified) View.VISIBLE else View.GONE
        tv_save.setOnClickListener {
            actionShare = false
            saveProfile()
        }
        tv_share.setOnClickListener {
            actionShare = true
            shareProfile()
        }
    }

    private fun checkPermission() {
        // Request code 100 must match the branch in onRequestPermissionsResult, or a result coming
        // back from the system dialog would be ignored.
        PermissionUtils.checkAndRequestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            100,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    startShare()
                }

                override fun onDenied(permissions: Array<out String>) {
                    PermissionUtils.showStoragePermissionDialog(
                        this@ShareMyProfileActivity,
                        fromStack,
                        null
                    )
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Any other request code is left to the superclass only, so startShare does not run
            // for it.
            100 -> PermissionUtils.handlePermissionResult(permissions, grantResults,
                object : PermissionUtils.PermissionResultListener() {
                    override fun onGranted() {
                        startShare()
                    }

                    override fun onDenied(permissions: Array<out String>) {
                        PermissionUtils.showStoragePermissionDialog(
                            this@ShareMyProfileActivity,
                            fromStack,
                            null
                        )
                    }
                })
        }
    }

    /**
     * Returns the view's own drawing cache rather than a copy, so it is only valid until onDestroy
     * destroys the cache.
     */
    private fun getBitmap(): Bitmap? {
        card_View.isDrawingCacheEnabled = true
        card_View.buildDrawingCache()
        return card_View.drawingCache

    }

    private fun startShare() {
        // Throws if the cache is null, which can happen when the view has no size yet.
        val bitmap = getBitmap()!!
        val saved = saveBitmap(bitmap)
        if (!saved) {
            ToastUtils.showToast(resources.getString(R.string.save_profile_failed))
        } else {
            if (!actionShare) {
                ToastUtils.showToast(resources.getString(R.string.save_in_phone))
                addTrack()
            } else {
                shareToMoreOptions()
            }
        }
    }

    private fun saveBitmap(toBitmap: Bitmap): Boolean {
        var outputStream: FileOutputStream? = null
        try {
            val bmDir: File = StorageUtils.DownloadDirectory.getSaveDirectory()
            // The millisecond timestamp gives each save a new file name, so repeated saves do not
            // overwrite earlier images.
            val file = File(bmDir, "MXTakaTak_my_profile_" + System.currentTimeMillis() + ".png")
            shareFilePath = file.absolutePath
            outputStream = FileOutputStream(file)
            // PNG is lossless, so Android ignores the quality value of 90.
            toBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the path stops the finally block from adding a broken file to the gallery,
            // and it makes the next tap retry.
            shareFilePath = null
            try {
                outputStream?.close()
            } catch (ignored: Exception) {
            }
        } finally {
            // Make the saved image visible to the gallery
            if (!shareFilePath.isNullOrEmpty()) {
                ImageUtils.insertImage(BaseApp.getAppContext(), shareFilePath)
            }
        }
        // Reached only after the catch branch. The finally block also runs before the earlier
        // return true, so a successful write is always added to the gallery.
        return false
    }
}
