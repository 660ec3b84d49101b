/*
 * Lets the user crop an image whose Uri and rotation come from the launching intent, with
 * GestureScaleView doing the loading, cropping and saving. The view reports progress through the
 * three callback interfaces this activity implements. Load start and save start show one shared
 * LoadingDialog, and load done and saved dismiss it. Tapping the crop button first checks storage
 * permissions, and the save runs either from the onGranted callback or from
 * onRequestPermissionsResult after the system prompt. A non-empty saved path opens
 * ProfileEditActivity and finishes, while onFailed shows a toast and finishes.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.utils.BitmapUtils
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.view.GestureScaleView
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R

class ImageCropActivity : BaseActivity(), GestureScaleView.LoadCallback, GestureScaleView.CropCallback,
    GestureScaleView.SaveCallback {
    /**
     * Assigned in onCreate from the "imageUri" extra; because it is lateinit, reading it before
     * that assignment throws.
     */
    private lateinit var imageUri: Uri //原图的uri
    /**
     * Falls back to 0 when the intent has no degree extra.
     */
    private var degree: Int = 0 //原图的角度
    private var isCropSucceed = false
    private var isSaveSucceed = false
    private var saveUri: Uri? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        if (intent == null) {
            finish()
            return
        }
        // The key must match the one written by start.
        val uri = intent.getParcelableExtra<Uri>("imageUri")
            ?: return
        imageUri = uri
        degree = intent.getIntExtra(KEY_DEGREE, 0)
        // The view loads the image rotated by `degree` and reports back through onLoadStart,
        // onBitmap, onLoadDone and onFailed here.
        findViewById<GestureScaleView>(ResourceIds.iv_crop).loadRotatedImage(imageUri, degree, this)
        findViewById<AppCompatTextView>(ResourceIds.tv_crop).setOnClickListener {
            if (!isCropSucceed) {
                // 裁剪
                PermissionUtils.checkAndRequestPermissions(this, PERMISSIONS, false, REQ_PERMISSIONS, object :
                    PermissionUtils.PermissionCallbackAdapter() {
                    override fun onGranted() {
                        // A new JPEG avatar path is built for each save attempt.
                        val savePath = BitmapUtils.buildAvatarPath(Bitmap.CompressFormat.JPEG)
                        // This activity is passed as both the crop and the save callback, so
                        // onSaveStart and onSaved receive the result.
                        findViewById<GestureScaleView>(ResourceIds.iv_crop).saveCropped(savePath, this@ImageCropActivity, this@ImageCropActivity)
                    }

                    override fun onDenied(permissions: Array<String>) {
                        // When permission is refused, a storage-permission dialog is shown and the
                        // crop does not start.
                        PermissionUtils.showStoragePermissionDialog(this@ImageCropActivity, fromStack, null)
                    }
                })
            } else if (isSaveSucceed) {
                saveUri
            }
        }
        findViewById<AppCompatTextView>(ResourceIds.tv_cancel).setOnClickListener {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code sent from the crop button is handled.
        if (requestCode == REQ_PERMISSIONS) {
            PermissionUtils.handlePermissionResult(permissions, grantResults, object : PermissionUtils.PermissionResultListener() {
                override fun onGranted() {
                    // This is the same save as in the click handler, so cropping continues once
                    // the user grants access in the system prompt.
                    val savePath = BitmapUtils.buildAvatarPath(Bitmap.CompressFormat.JPEG)
                    findViewById<GestureScaleView>(ResourceIds.iv_crop).saveCropped(savePath, this@ImageCropActivity, this@ImageCropActivity)
                }

                override fun onDenied(permissions: Array<String>) {
                    PermissionUtils.showStoragePermissionDialog(this@ImageCropActivity, fromStack, null)
                }
            })
        }

    }

    override fun onLoadStart() {
        // The dialog is created lazily once and then reused for both the loading phase and the
        // saving phase.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        // The isShowing check prevents the same dialog from being shown twice.
        if (!loadingDialog!!.isShowing()) {
            loadingDialog?.showWithMessage(getString(R.string.loading))
        }
    }

    override fun onBitmap(bitmap: Bitmap?) {

    }

    override fun onLoadDone() {
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * After a failure reported by the view, the dialog is dismissed and the screen closes.
     */
    override fun onFailed() {
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
        }
        Toast.makeText(this, "crop failed", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onSaveStart() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (!loadingDialog!!.isShowing()) {
            // The same dialog is reused, now with the cropping message.
            loadingDialog?.showWithMessage(getString(R.string.cropping))
        }
    }

    override fun onSaved(savedPath: String?) {
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
        }
        // A null or empty path leaves the screen open with isSaveSucceed still false.
        if (!TextUtils.isEmpty(savedPath)) {
            isSaveSucceed = true
            ProfileEditActivity.startWithPath(this, savedPath)
            finish()
        }
    }

    companion object {
        private const val KEY_DEGREE = "degree"
        private const val REQ_PERMISSIONS = 1
        /**
         * Both read and write storage permissions are requested together.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * If imageUri is null, onCreate returns before loading any image.
         */
        fun start(activity: Activity, imageUri: Uri?, degree: Int) {
            val intent = Intent(activity, ImageCropActivity::class.java)
            intent.putExtra("imageUri", imageUri)
            intent.putExtra(KEY_DEGREE, degree)
            activity.startActivity(intent)
        }
    }

}
