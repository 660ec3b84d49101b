package com.mx.welvilor.utils

import java.io.File

/**
 * The two folders the status saver lists: WhatsApp's statuses and the app's saved videos.
 */
object DirManager {

    fun whatsAppDir(): File = StorageUtils.downloadDirectory.statuses()

    fun appVideoDir(): File = StorageUtils.downloadDirectory.video()
}
