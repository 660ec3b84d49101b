/*
 * Shows a full-screen preview of either a local photo or the signed-in user's avatar, chosen by
 * the "previewType" extra read in onCreate. For types 1 and 2, the file named by the "photoPath"
 * extra is decoded off the main thread, rotated by its EXIF angle and shown, and two buttons close
 * the screen with a result. For types 3 and 4, the avatar URL is loaded with Glide, and saving it
 * goes through a storage permission check (request code 5) before the image is fetched as a bitmap
 * and written as a PNG to the download directory. The decoded preview bitmap is kept in a field so
 * that onDestroy can recycle it.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.utils.ImageUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.StorageUtils
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import kotlinx.android.synthetic.main.activity_photo_preview.*
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

class PreViewPhotoActivity : ActivityBase() {
    private var bitmap: Bitmap? = null
    /**
     * Set only in avatar mode, and read again by downLoadImage when saving.
     */
    private var imageUrl: String? = null

    companion object {
        /**
         * This uses startActivity, so a caller launched this way never receives the result codes
         * set by the preview buttons.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent()
            intent.putExtra("previewType", type)
            intent.setClass(activity, PreViewPhotoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun downLoadImage() {
        // Fetches the avatar a second time as a raw Bitmap. Only onResourceReady is overridden, so
        // a failed load saves nothing and leaves the screen open.
        Glide.with(this).asBitmap().load(imageUrl).into(object :SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                saveBitmap(resource)
            }
        })
    }

    private fun checkPermissions() {
        // Request code 5 must match the branch in onRequestPermissionsResult, where the answer to
        // the system dialog arrives and is handled the same way.
        PermissionUtils.checkAndRequestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), false, 5, object :
            PermissionUtils.PermissionGrantedListener {
            override fun onGranted() {
                downLoadImage()
            }
        })
    }
    private fun setPreview(imagePath: String?) {
        if(imagePath.isNullOrEmpty()){
            return
        }
        // The file is sampled down to roughly screen size to limit memory, then turned upright
        // using the EXIF angle read first.
        thread {
            val readExifRotation = ImageUtils.readExifRotation(imagePath)
            val bitmap =
                ImageUtils.decodeSampledBitmap(
                    imagePath,
                    ScreenUtils2.getScreenWidth(),
                    ScreenUtils2.getScreenHeight()
                )
            val rotated = ImageUtils.rotateBitmap(bitmap, readExifRotation)
            runOnUiThread {
                // If the activity is already finishing or destroyed, onDestroy may have run
                // already and would never recycle this bitmap, so it is freed here instead.
                if (isFinishing || isDestroyed) {
                    rotated?.recycle()
                } else {
                    this.bitmap = rotated
                    iv_photo_preview.setImageBitmap(this.bitmap)
                }
            }
        }
    }

    private fun initView(type: Int) {
        // Type 1 labels the cancel button "retake" and type 2 labels it "reselect"; otherwise both
        // behave the same.
        if (type == 1 || type == 2) {
            tv_select.visibility = View.VISIBLE
            tv_cancel.visibility = View.VISIBLE
            iv_photo_preview.visibility = View.VISIBLE
            tv_cancel.text = resources.getString(
                if (type == 1) R.string.retake_photo else R.string.reselect_photo
            )
            setPreview(intent.getStringExtra("photoPath"))
            tv_cancel.setOnClickListener {
                val intent = Intent()
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
            tv_select.setOnClickListener {
                val intent = Intent()
                // Result code 1 tells the caller that the photo was accepted.
                setResult(1, intent)
                finish()
            }
        }else if(type == 3||type == 4){
            // Types 3 and 4 are handled the same way.
            var userInfo = UserManager.getUserInfo()
            imageUrl = userInfo.avatar
            // Without an avatar URL there is nothing to show, so the screen closes at once.
            if (imageUrl.isNullOrEmpty()){
                finish()
            }else{
                tv_save.visibility = View.VISIBLE
                iv_avatar_preview.visibility = View.VISIBLE
                // DATA caching keeps the downloaded source bytes, so the later bitmap load in
                // downLoadImage can be served from the disk cache.
                GlideApp.with(this).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.ic_avatar_gray)
                    .error(R.drawable.ic_avatar_gray)
                    .into(iv_avatar_preview)
                tv_save.setOnClickListener {
                    checkPermissions()
                }
            }
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            5 -> {
                PermissionUtils.handlePermissionResult(permissions, grantResults, object :
                    PermissionUtils.PermissionResultListener() {
                    override fun onGranted() {
                        downLoadImage()
                    }

                    override fun onDenied(deniedPermissions: Array<String>) {
                        // A denial shows a dialog that explains the storage permission, using the
                        // save-permission description.
                        PermissionUtils.showStoragePermissionDialogWithMessage(
                            this@PreViewPhotoActivity,
                            "",
                            this@PreViewPhotoActivity.getString(R.string.save_video_permission_desc),
                            getFromStack(),
                            null
                        )
                    }
                })
            }
        }
    }

    /**
     * Returns false for a null bitmap or a failed write, and true otherwise. The finally block
     * runs in both cases: path is set only after the write succeeds, which decides the toast, and
     * the activity always finishes.
     */
    private fun saveBitmap(bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return false
        }
        var path: String? =null
        try {
            val downloadDir = StorageUtils.DownloadDirectory.getDirectory()
            // The timestamp in the file name keeps repeated saves from overwriting each other.
            val imageFile: File = File(downloadDir, "MXTakaTak_save_${System.currentTimeMillis()}.png")
            FileOutputStream(imageFile).use { fileOutput ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutput)
                fileOutput.flush()
            }
            path = imageFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            if (path.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.save_profile_failed)
            }else{
                ImageUtils.insertImage(BaseApp.getAppContext(), path)
                ToastUtils.showToast(R.string.save_success)
            }
            finish()
        }
        return true
    }


    /**
     * Only the preview bitmap decoded in setPreview is held here; it is recycled when the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.bitmap?.recycle()
        this.bitmap = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        // When the extra is missing, the default of 3 opens avatar mode.
        val type = intent.getIntExtra("previewType", 3)
        initView(type)
    }
}
