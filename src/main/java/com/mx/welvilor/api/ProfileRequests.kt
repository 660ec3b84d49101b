/*
 * Wraps the profile and avatar endpoints of WelvilorApi. Calls that need a file digest run on the
 * IO executor, because they read the whole image file. The other calls start their WelvilorApi
 * request on the caller's thread. Each digest is the MD5 of the file's bytes, Base64-encoded
 * without line breaks, and is sent either as a body field or as a content-md5 header.
 */
package com.mx.welvilor.api

import android.util.Base64
import com.mx.welvilor.module.AvatarBean
import com.mx.welvilor.module.AvatarConfigBean
import com.mx.welvilor.utils.Md5Utils
import com.mx.welvilor.utils.ThreadPools
import java.io.File

object ProfileRequests {
    fun updateUserInfo(usrInfoMap: HashMap<String, Any?>, callback: HttpClient.ResultCallback<Void?>) {
        WelvilorApi.updateProfileField(usrInfoMap, callback)
    }

    fun fetchAvatarConfig(filePath: String, callback: HttpClient.ResultCallback<AvatarConfigBean?>) {
        ThreadPools.getIoExecutor().execute(AvatarConfigTask(filePath, callback))
    }

    /**
     * Sends only md5_uid, passing the value through unchanged.
     */
    fun notifyAvatarUpload(md5_uid: String, callback: HttpClient.ResultCallback<AvatarBean?>) {
        val map = HashMap<String, Any>()
        map["md5_uid"] = md5_uid
        WelvilorApi.getAvatar(map, callback)
    }

    /**
     * uploadUrl is used exactly as given. The file is hashed and posted off the calling thread.
     */
    fun uploadAvatar(uploadUrl: String, filePath: String, callback: HttpClient.ResultCallback<Void?>) {
        ThreadPools.getIoExecutor().execute(AvatarUploadTask(filePath, uploadUrl, callback))
    }

    internal class AvatarConfigTask(private val filePath: String, private val callback: HttpClient.ResultCallback<AvatarConfigBean?>) :
        Runnable {
        override fun run() {
            // The MD5 bytes are Base64-encoded with NO_WRAP, so the value carries no newline
            // inside the request field.
            val imgMd5 = Base64.encodeToString(Md5Utils.md5File(File(filePath)), Base64.NO_WRAP)
            val map = HashMap<String, Any>()
            map["img_md5"] = imgMd5
            WelvilorApi.getAvatarConfig(map, callback)
        }
    }

    internal class AvatarUploadTask constructor(private val filePath: String, private val url: String,
                                                private val callback: HttpClient.ResultCallback<Void?>) :Runnable {
        override fun run() {
            val imgMd5 = Base64.encodeToString(Md5Utils.md5File(File(filePath)), Base64.NO_WRAP)
            val  headers = HashMap<String, String>()
            // Uses the same digest encoding as AvatarConfigTask, so this header equals the img_md5
            // value computed for the same file.
            headers["content-md5"] = imgMd5
            WelvilorApi.postRawRequest(url, filePath, headers, callback
            )
        }
    }
}
