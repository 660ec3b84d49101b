/*
 * Shows the signed-in user's cached profile and lets them edit it. Each edit opens another screen
 * or a choice dialog, and the result comes back through onActivityResult or onIndexChanged.
 * Changed fields are then sent to the server by updateUserInfoToServer, and only after the server
 * succeeds are they written into the cached UserInfo, synced and logged to analytics. A new avatar
 * goes through a permission check, then the camera or gallery, then a crop screen. Its cropped
 * file path comes back through onNewIntent and then passes through three requests in order: fetch
 * the upload config, upload the file, then notify the server. The camera or gallery step stores
 * currentPhotoPath and imageUri, and previewPhoto reads them later.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mx.welvilor.App
import com.mx.welvilor.GlideApp
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.ProfileRequests
import com.mx.welvilor.dialog.CommonSelectDialog
import com.mx.welvilor.fragment.MeFragment
import com.mx.welvilor.listener.OnIndexChangeListener
import com.mx.welvilor.module.AvatarBean
import com.mx.welvilor.module.AvatarConfigBean
import com.mx.welvilor.module.CommonSelectBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.StorageUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.utils.UriPathResolver
import com.mx.welvilor.utils.ImageUtils
import com.mx.welvilor.view.LoadingDialog
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_profile_edit.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Also acts as the listener for every CommonSelectDialog it opens. Avatar choices arrive as
 * indices 1 to 3 and gender choices as indices 4 to 7.
 */
class ProfileEditActivity : ActivityBase(), View.OnClickListener, OnIndexChangeListener {

    /**
     * Assigned only in onCreate, and only when UserManager returns a user; otherwise the screen
     * finishes first. It is changed in place after successful saves, so the views and the synced
     * cache read the same object.
     */
    private lateinit var userInfo: UserInfo

    /**
     * Filesystem path of the image about to be cropped. createImageFile sets it for the camera and
     * getGalleryPath sets it for the gallery; previewPhoto reads its EXIF rotation.
     */
    private var currentPhotoPath: String? = null

    /**
     * Uri handed to the crop screen. It is set before the camera is launched, or when a gallery
     * result comes back.
     */
    private var imageUri: Uri? = null

    /**
     * Passed to FileProvider.getUriForFile, which throws unless a provider is registered under
     * exactly this authority.
     */
    private val providerAuthority = App.getContext().packageName + ".fileProvider"

    /**
     * Created at the end of initView. Every request path calls startLoading and finishLoading on
     * it.
     */
    lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = UserManager.getUserInfo()
        // Finishing before setContentView means no view is touched and userInfo is never read
        // uninitialised.
        if (info == null) {
            finish()
            return
        }
        userInfo = info
        setContentView(R.layout.activity_profile_edit)
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A cropped image path arrives here when startWithPath brings this existing screen back to
        // the front, and it starts the avatar upload chain.
        intent?.getStringExtra("croppedPath")?.let {
            fetchAvatarUploadConfig(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the result code first and the request code second. With RESULT_OK, codes
        // 20 and 18 are the gallery and camera, and 22, 23 and 24 are the name, introduction and
        // region editors.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    20 -> {
                        // Must run before previewPhoto so that the path and Uri describe the
                        // picked image. If the result has no Uri, the earlier values stay as they
                        // were.
                        getGalleryPath(data?.data)
                        previewPhoto()
                    }
                    // The camera wrote into the file made by createImageFile, so the path and Uri
                    // were already set before launch.
                    18 -> previewPhoto()
                    22 -> updateUserName(data)
                    23 -> updateIntroduction(data)
                    24 -> updateUserRegion(data)
                }
            }
            // A cancelled result for request code 19 or 21 starts the camera or gallery permission
            // check again.
            RESULT_CANCELED-> {
                // check the permissions again
                when (requestCode) {
                    19 -> {
                        checkPermissionTakePhoto()
                    }
                    21 -> {
                        checkPermissionGallery()
                    }
                }
            }
            // The birthday editor is started with request code 1 and reports back with result code
            // 2 rather than RESULT_OK.
            2 -> {
                when (requestCode) {
                    // result of the birthday editor
                    1 -> {
                        val date = data?.getSerializableExtra("date")
                        val hideBirthday = data?.getBooleanExtra("isHideBirthday", false)
                        val calendar = Calendar.getInstance()
                        calendar.time = date as Date
                        val year = calendar.get(Calendar.YEAR)
                        // Calendar.MONTH counts from zero, hence the +1.
                        val month = calendar.get(Calendar.MONTH) + 1
                        val day = calendar.get(Calendar.DAY_OF_MONTH)
                        // No zero padding, so 5 March 1990 becomes "1990-3-5". This is the same
                        // dash form that trackUpdateProfileEvent splits later.
                        val birthDay = String.format("%s-%s-%s", year, month, day)
                        updateUserBirthday(birthDay, hideBirthday)
                    }
                }
            }
        }
    }

    /**
     * Wires every row to onClick. The region row is shown and clickable only when AppConfig
     * enables region selection. The loading dialog is made after the first redraw.
     */
    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        iv_avatar.setOnClickListener(this)
        tv_change_photo.setOnClickListener(this)
        ll_name.setOnClickListener(this)
        ll_gender.setOnClickListener(this)
        ll_birthday.setOnClickListener(this)
        if (!AppConfig.isRegionSelectionEnable()) {
            ll_region.visibility = View.GONE
        } else {
            ll_region.visibility = View.VISIBLE
            ll_region.setOnClickListener(this)
        }
        ll_desc.setOnClickListener(this)
        ll_taka_id.setOnClickListener(this)
        updateUserInfo()
        loadingDialog = LoadingDialog(this)
    }

    /**
     * Asks for storage permissions under request code 16. Both callbacks check that the activity
     * is still alive before touching the UI. The same code is also handled in
     * onRequestPermissionsResult.
     */
    private fun checkPermissionGallery() {
        PermissionUtils.checkAndRequestPermissions(
            this,
            storagePermissions,
            false,
            16,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                    takePhotoByGallery()
                }

                override fun onDenied(permissions: Array<String>) {
                    super.onDenied(permissions)
                    if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                    PermissionUtils.showStoragePermissionDialog(
                        this@ProfileEditActivity,
                        fromStack,
                        null
                    )
                }
            }
        )
    }

    /**
     * Asks for the camera permission together with both storage permissions under request code 17,
     * and on denial shows the camera-specific message.
     */
    private fun checkPermissionTakePhoto() {
        PermissionUtils.checkAndRequestPermissions(
            this,
            cameraPermissions,
            false,
            17,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                    takePhotoByCamera()
                }

                override fun onDenied(permissions: Array<String>) {
                    super.onDenied(permissions)
                    if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                    PermissionUtils.showStoragePermissionDialogWithMessage(
                        this@ProfileEditActivity,
                        getString(R.string.no_camera_permission),
                        getString(R.string.turn_on_camera_permissions),
                        fromStack,
                        null
                    )
                }
            }
        )
    }

    /**
     * Cropping needs both a file path, for the EXIF rotation, and a non-empty Uri. If either is
     * missing, only a toast is shown.
     */
    private fun previewPhoto() {
        if (currentPhotoPath.isNullOrEmpty() || imageUri == null || imageUri?.path.isNullOrEmpty()) {
            Toast.makeText(App.getContext(), "read image failed.", Toast.LENGTH_SHORT).show()
        } else {
            val exifRotation = ImageUtils.readExifRotation(currentPhotoPath)
            ImageCropActivity.start(this, imageUri , exifRotation)
        }
    }

    private fun previewAvatar() {
        // Opens the full-size view of the current avatar.
        PreViewPhotoActivity.start(this, 3)
    }

    /**
     * Asks for a picker over external images. If starting it throws, it retries through a chooser
     * with the same request code, 20.
     */
    private fun takePhotoByGallery() {
        val gallery = Intent(Intent.ACTION_PICK, null)
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            startActivityForResult(gallery, 20)
        } catch (ex: Exception) {
            val chooser = Intent.createChooser(
                gallery,
                getString(R.string.select_gallery)
            )
            startActivityForResult(chooser, 20)
        }
    }

    /**
     * Does nothing unless some app can handle image capture and the target file could be created.
     */
    private fun takePhotoByCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                // no file, no capture
            }
            if (photoFile != null) {
                val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri.fromFile(photoFile)
                } else {
                    FileProvider.getUriForFile(this, providerAuthority, photoFile)
                }
                // Lets the camera app write into the content Uri given as EXTRA_OUTPUT.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // Stored before launch because the RESULT_OK branch for code 18 only calls
                // previewPhoto and reads this field.
                imageUri = uri
                startActivityForResult(takePictureIntent, 18)
            }
        }
    }

    /**
     * Resolves the picked Uri to a filesystem path through UriPathResolver and keeps both. A null
     * Uri or a Uri without a path leaves the earlier values in place.
     */
    private fun getGalleryPath(uri: Uri?) {
        if (uri != null && uri.path != null) {
            currentPhotoPath = UriPathResolver.getPath(this, uri)
            imageUri = uri
        }
    }

    /**
     * File.createTempFile adds a random part to the name, so two photos taken in the same second
     * do not share a file. The apply block records the new file's path for previewPhoto.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = StorageUtils.getImageDir()
        return File.createTempFile(
                "MXTakaTak_${timeStamp}_",
                ".jpg",
                storageDir
        ).apply { currentPhotoPath = absolutePath }
    }

    /**
     * Redraws every row from the cached userInfo. Gender codes "1", "2" and "3" map to labels. Any
     * other value, including the "0" that the "not now" choice saves, shows the select prompt.
     */
    private fun updateUserInfo() {
        tv_name.text = userInfo.name
        tv_taka_id.text = userInfo.takaid
        tv_gender.text = when (userInfo.gender) {
            "1" -> getString(R.string.gender_male)
            "2" -> getString(R.string.gender_female)
            "3" -> getString(R.string.gender_other)
            else -> getString(R.string.select)
        }
        tv_birthday.text =
            if (TextUtils.isEmpty(userInfo.birthday)) getString(R.string.select) else userInfo.birthday
        tv_region.text =
            if (TextUtils.isEmpty(userInfo.country)) getString(R.string.select) else userInfo.country

        tv_desc.text =
            if (TextUtils.isEmpty(userInfo.introduction)) getString(R.string.add) else userInfo.introduction

        // Glide shows the gray placeholder while loading, and also when the URL is null or fails.
        GlideApp.with(this)
                .load(userInfo.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar_gray)
                .into(iv_avatar)
    }

    /**
     * Shows the loader, then sends only the changed keys. On success, the cache is updated first,
     * then the views are redrawn, and analytics read the new values. On error, the loader is
     * hidden and a failure toast is shown.
     */
    private fun updateUserInfoToServer(map: HashMap<String, Any?>, type: String) {
        startLoading()
        ProfileRequests.updateUserInfo(map, object : BaseResultHandler<Void>() {
            override fun onSuccess(bean: Void?) {
                if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                updateUserInfoCacheLocally(map)
                finishLoading()
                updateUserInfo()
                trackUpdateProfileEvent(map)
            }

            override fun onError(code: Int, message: String?) {
                if (!ScreenUtils2.isActivityAlive(this@ProfileEditActivity)) return
                finishLoading()
                toastInfo(R.string.save_profile_failed)
            }

            // Copies each sent key into the matching UserInfo field: "username" goes to name and
            // "region" goes to country. It then syncs the object through UserManager and asks
            // MeFragment to refresh.
            private fun updateUserInfoCacheLocally(map: HashMap<String, Any?>) {
                val userInfo = this@ProfileEditActivity.userInfo
                map.forEach { entry ->
                    when (entry.key) {
                        "introduction" -> {
                            userInfo.introduction = entry.value as? String
                        }
                        "username" -> {
                            userInfo.name = entry.value as? String
                        }
                        "birthday" -> {
                            userInfo.birthday = entry.value as? String
                        }
                        "hide_birthday" -> {
                            // The value is the "on" or "off" string built in updateUserBirthday.
                            userInfo.setHideBirthday(entry.value as? String ?: "")
                        }
                        "region" -> {
                            userInfo.country = entry.value as? String
                        }
                        "gender" -> {
                            // Gender is sent as an Int by updateGender, so 2 turns back into "2",
                            // which is the string form updateUserInfo compares against.
                            userInfo.gender = (entry.value as? Int).toString()
                        }
                    }
                }
                UserManager.syncUserInfo(userInfo)
                MeFragment.UserInfoRefresher().refresh()
            }

            // Runs after the cache update, so it reads the new values from userInfo rather than
            // from the map.
            private fun trackUpdateProfileEvent(map: HashMap<String, Any?>) {
                map.forEach { entry ->
                    when (entry.key) {
                        "username" -> {
                            WelvilorAnalyticsLogger.logUserNameChanged(userInfo.name)
                        }
                        "birthday" -> {
                            userInfo.birthday?.let {
                                if (!TextUtils.isEmpty(it)) {
                                    // "1990-3-5" splits into 1990, 3 and 5. Nothing is logged
                                    // unless there are at least three parts.
                                    val strings = it.split("-")
                                    if (strings.size >= 3) {
                                        val year = Integer.parseInt(strings[0])
                                        val month = Integer.parseInt(strings[1])
                                        val day = Integer.parseInt(strings[2])
                                        WelvilorAnalyticsLogger.logBirthdayChanged(year, month, day)
                                    }
                                }
                            }
                        }
                        "region" -> {
                            WelvilorAnalyticsLogger.logRegionChanged(userInfo.country)
                        }
                        "gender" -> {
                            // "3" (other) and "0" (not now) are both reported as unknown.
                            val genderStr = when (userInfo.gender) {
                                "1" -> "male"
                                "2" -> "female"
                                else -> "unknown"
                            }
                            WelvilorAnalyticsLogger.logGenderChanged(genderStr)
                        }
                        "introduction" -> {
                            WelvilorAnalyticsLogger.logIntroChanged()
                        }
                    }
                }
            }

        })
    }

    /**
     * First step of the avatar chain. The loader shown here stays up until notifyUploadSuccess
     * finishes or some step fails. An empty path hides it at once.
     */
    private fun fetchAvatarUploadConfig(filePath: String?) {
        startLoading()
        if (filePath.isNullOrEmpty()) {
            finishLoading()
            return
        }
        ProfileRequests.fetchAvatarConfig(filePath, object : BaseResultHandler<AvatarConfigBean>() {
            override fun onSuccess(bean: AvatarConfigBean?) {
                bean?.let {
                    uploadAvatar(it, filePath)
                }
            }

            override fun onError(code: Int, message: String?) {
                finishLoading()
                uploadFailed()
            }
        })
    }

    /**
     * Needs a uId, an upload URL and a local path. After the file is uploaded, the uId is passed
     * to notifyUploadSuccess and the local cropped file is deleted.
     */
    private fun uploadAvatar(bean: AvatarConfigBean, filePath: String?) {
        val uId = bean.uId
        val uploadUrl = bean.uploadUrl
        if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(filePath)) {
            uploadFailed()
            finishLoading()
            return
        }
        ProfileRequests.uploadAvatar(uploadUrl!!, filePath!!, object : BaseResultHandler<Void>() {
            override fun onSuccess(bean: Void?) {
                notifyUploadSuccess(uId)
                File(filePath!!).delete()
            }

            override fun onError(code: Int, message: String?) {
                uploadFailed()
                finishLoading()
            }
        })
    }

    private fun notifyUploadSuccess(uId: String?) {
        // The server answers with the stored image URL, which becomes the new avatar. The loader
        // is hidden whether or not a bean came back.
        ProfileRequests.notifyAvatarUpload(uId!!, object : BaseResultHandler<AvatarBean>() {
            override fun onSuccess(bean: AvatarBean?) {
                bean?.let {
                    updateUserAvatar(it.imgUrl)
                    toastInfo(R.string.save_success)
                }
                finishLoading()
            }

            override fun onError(code: Int, message: String?) {
                finishLoading()
            }

        })
    }

    /**
     * The trimmed text is allowed to be empty, so the introduction can be cleared. A request is
     * sent only when the text differs from the cached one.
     */
    private fun updateIntroduction(data: Intent?) {
        val introduceInput = data?.getStringExtra("ediit_content")?.trim() ?: ""
        if (!TextUtils.equals(userInfo.introduction, introduceInput)) {
            val map = HashMap<String, Any?>()
            map["introduction"] = introduceInput
            updateUserInfoToServer(map, "introduction")
        }
    }

    private fun updateUserName(data: Intent?) {
        // Unlike the introduction, an empty name after trimming is ignored.
        val nickName = data?.getStringExtra("ediit_content")?.trim()
        if (!nickName.isNullOrEmpty() && !TextUtils.equals(userInfo.name, nickName)) {
            val map = HashMap<String, Any?>()
            map["username"] = nickName
            updateUserInfoToServer(map, "username")
        }
    }

    private fun updateUserRegion(data: Intent?) {
        // A missing extra becomes an empty string, which is still sent if it differs from the
        // cached country.
        val regionInput = data?.getStringExtra("SELECT_REGION") ?: ""
        if (!TextUtils.equals(userInfo.country, regionInput)) {
            val map = HashMap<String, Any?>()
            map["region"] = regionInput
            updateUserInfoToServer(map, "region")
        }
    }

    /**
     * Puts only the changed fields in the map. For example, the same date with hiding newly turned
     * on sends just {"hide_birthday": "on"}. Nothing is sent when neither field changed.
     */
    private fun updateUserBirthday(birthDay: String?, hideBirthday: Boolean?) {
        val map = HashMap<String, Any?>()
        if (!TextUtils.equals(userInfo.birthday, birthDay)) {
            map["birthday"] = birthDay ?: ""
        }
        if (userInfo.isHideBirthday != hideBirthday) {
            map["hide_birthday"] = if (hideBirthday!!) "on" else "off"
        }
        if (map.size != 0) {
            updateUserInfoToServer(map, "birthday")
        }
    }

    /**
     * Writes the new avatar into the cache directly, without a profile update request. Glide is
     * only called while the activity is alive, because this runs from a network callback.
     */
    private fun updateUserAvatar(avatar: String?) {
        if (!avatar.isNullOrEmpty() && !TextUtils.equals(userInfo.avatar, avatar)) {
            userInfo.avatar = avatar
            // save avatar in cache
            UserManager.syncUserInfo(userInfo)
            MeFragment.UserInfoRefresher().refresh()
            if (ScreenUtils2.isActivityAlive(this)) {
                GlideApp.with(this)
                        .load(userInfo.avatar)
                        .placeholder(R.drawable.ic_avatar_gray)
                        .error(R.drawable.ic_avatar_gray)
                        .into(iv_avatar)
            }
            WelvilorAnalyticsLogger.logProfileChanged()
        }
    }

    private fun updateGender(gender: String?) {
        if (!gender.isNullOrEmpty() && !TextUtils.equals(userInfo.gender, gender)) {
            val map = HashMap<String, Any?>()
            // The string code is sent as an Int. For example, "not now" sends 0.
            map["gender"] = Integer.parseInt(gender)
            updateUserInfoToServer(map, "gender")
        }
    }

    /**
     * Wraps the dialog shared by all requests; every show must be matched by a finishLoading on
     * each exit path.
     */
    private fun startLoading() {
        loadingDialog.show()
    }

    private fun finishLoading() {
        loadingDialog.dismiss()
    }

    private fun toastInfo(id: Int) {
        ToastUtils.showToast(resources.getString(id))
    }

    private fun uploadFailed() {
        Toast.makeText(App.getContext(), "upload avatar failed", Toast.LENGTH_SHORT).show()
    }

    /**
     * The avatar and gender rows open choice dialogs whose picks come back through onIndexChanged.
     * The name and introduction rows open the input screen with request codes 22 and 23. Birthday
     * uses request code 1 and region uses 24.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_avatar, R.id.tv_change_photo -> {
                val list = ArrayList<CommonSelectBean>(3)
                list.add(CommonSelectBean(1, R.string.avatar_take_a_photo))
                list.add(CommonSelectBean(2, R.string.avatar_select_from_gallery))
                list.add(CommonSelectBean(3, R.string.avatar_view_full_image))
                val dialog = CommonSelectDialog()
                dialog.setContext(this)
                dialog.setEditList(list)
                dialog.setListener(this)
                dialog.show()
            }
            R.id.ll_name -> {
                editUserInfo(22, 1)
            }
            R.id.ll_taka_id -> {
                TakaIdActivity.start(
                    this,
                    "update",
                    userInfo.takaid
                )
            }
            R.id.ll_gender -> {
                // The gender options are shown as male, female, other, then not now, using indices
                // 4, 5, 7 and 6. So the display order is not the index order.
                val list = ArrayList<CommonSelectBean>(3)
                list.add(CommonSelectBean(4, R.string.gender_male))
                list.add(CommonSelectBean(5, R.string.gender_female))
                list.add(CommonSelectBean(7, R.string.gender_other))
                list.add(CommonSelectBean(6, R.string.not_now_profile))
                val dialog = CommonSelectDialog()
                dialog.setContext(this)
                dialog.setCancelable(true)
                dialog.setEditList(list)
                dialog.setListener(this)
                dialog.show()
            }
            R.id.ll_birthday -> {
                BirthdayEditActivity.start(this, 1)
            }
            R.id.ll_region -> {
                ProfileRegionsActivity.start(this, 24)
            }
            R.id.ll_desc -> {
                editUserInfo(23, 2)
            }
        }
    }

    /**
     * Indices 1 to 3 come from the avatar dialog. Indices 4 to 7 come from the gender dialog,
     * where 6 (not now) saves "0" and 7 (other) saves "3".
     */
    override fun onIndexChanged(selectType: Int) {
        when (selectType) {
            1 -> checkPermissionTakePhoto()
            2 -> checkPermissionGallery()
            3 -> previewAvatar()
            4 -> updateGender("1")
            5 -> updateGender("2")
            6 -> updateGender("0")
            7 -> updateGender("3")
        }
    }

    /**
     * The code becomes the request code and the type tells the input screen which field is being
     * edited. The edited text comes back under the extra "ediit_content".
     */
    private fun editUserInfo(code: Int, type: Int) {
        ProfileEditInputActivity.start(this, code, type)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Handles the same codes, 17 and 16, as the permission callbacks above. It does the same
        // things on grant and on denial, but without the activity-alive check.
        when (requestCode) {
            17 -> {
                PermissionUtils.handlePermissionResult(
                    permissions,
                    grantResults,
                    object : PermissionUtils.PermissionResultListener() {
                        override fun onGranted() {
                            takePhotoByCamera()
                        }

                        override fun onDenied(permissions: Array<out String>) {
                            PermissionUtils.showStoragePermissionDialogWithMessage(
                                this@ProfileEditActivity,
                                getString(R.string.no_camera_permission),
                                getString(R.string.turn_on_camera_permissions),
                                fromStack,
                                null
                            )
                        }
                    }
                )
            }
            16 -> {
                PermissionUtils.handlePermissionResult(
                    permissions,
                    grantResults,
                    object : PermissionUtils.PermissionResultListener() {
                        override fun onGranted() {
                            takePhotoByGallery()
                        }

                        override fun onDenied(permissions: Array<out String>) {
                            PermissionUtils.showStoragePermissionDialog(
                                this@ProfileEditActivity,
                                fromStack,
                                null
                            )
                        }
                    }
                )
            }
        }
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ProfileEditActivity::class.java))
        }

        fun startWithPath(activity: Activity, path: String?) {
            val starter = Intent(activity, ProfileEditActivity::class.java)
            // With CLEAR_TOP plus SINGLE_TOP, any screens above an existing instance are finished.
            // That instance then receives the intent rather than a new one being created.
            starter.putExtra("croppedPath", path)
            // The editor under the crop screen takes the path in onNewIntent.
            starter.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(starter)
        }

        /**
         * The camera request asks for both storage permissions as well as the camera. The gallery
         * request asks only for the storage pair.
         */
        private val cameraPermissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        private val storagePermissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the cached UserInfo each time the screen returns to the front.
        updateUserInfo()
    }

}
