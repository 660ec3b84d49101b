/*
 * Shows a generated GIF from the file passed as the intent data and lets the user save it, share
 * it to WhatsApp, or leave. The input is kept as `tmpFile`, and `dstFile` is derived from its
 * name; saving renames one onto the other and records success in `saved`. `onShare` and
 * `onBackPressed` both read that flag, so sharing saves first and leaving without a save asks
 * before deleting the temporary file. The Glide target that plays the GIF is stopped and started
 * with the activity's pause and resume.
 */
package com.mx.welvilor.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.request.target.Target
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.utils.SocialShareUtils
import com.next.innovation.takatak.lite.R
import java.io.File

class VideoClipGifPreviewActivity : ActivityBase() {
    private lateinit var dstFile: File

    private lateinit var tmpFile: File

    /**
     * Holds the result of the last rename, so a failed rename leaves it false and the next save
     * tries again.
     */
    private var saved = false

    private var imageTarget: Target<*>? = null
    private var fromType = -1

    private fun onSave(showTips: Boolean) {
        // The rename runs again if the destination has since vanished, even when an earlier save
        // succeeded.
        if (!saved || !dstFile.isFile) {
            saved = tmpFile.renameTo(dstFile)
        }
        if (showTips) {
            Toast.makeText(
                applicationContext,
                getString(R.string.video_saved_to_my_downloads),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBackPressed() {
        if (saved && dstFile.isFile) {
            // Type 2 or 7 opens LocalDetailActivity; 6 and every other value, including the
            // default -1, open DetailActivity.
            val intent = Intent(
                this, when (fromType) {
                    2, 7 -> {
                        LocalDetailActivity::class.java
                    }
                    6 -> {
                        DetailActivity::class.java
                    }
                    else -> {
                        DetailActivity::class.java
                    }
                }
            )
            // Together these flags bring an existing instance of the detail screen forward and
            // drop the activities above it, rather than stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            super.onBackPressed()
        } else {
            // Without a save, the user must confirm leaving; "yes" deletes the temporary GIF and
            // closes the screen, and "no" only closes the dialog.
            val builder = AlertDialog.Builder(this, R.style.AlertPurpleButtonTheme)
            builder.setMessage(R.string.re_edit_video_tips)
            builder.setPositiveButton(R.string.yes) { _, _ ->
                tmpFile.delete()
                finish()
            }
            builder.setNegativeButton(R.string.no, null)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    private fun onShare() {
        // Saves without a toast so that the shared file is the renamed copy when the rename works.
        onSave(false)
        if (!SocialShareUtils.isWhatsAppInstalled(this)) {
            Toast.makeText(applicationContext, R.string.whatsapp_uninstall, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Falls back to the temporary file if the rename failed.
        val file = if (dstFile.isFile) dstFile else tmpFile
        if (!SocialShareUtils.shareFileToWhatsApp(this, file.absolutePath)) {
            Toast.makeText(applicationContext, R.string.share_gif_fail, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoPath = intent.data?.path
        fromType = intent.getIntExtra("from_type", -1)
        intent.getStringExtra("item_id")
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            finish()
            return
        }
        // When the name does not match the hidden ".dst" pattern, `dstFile` is the input file
        // itself.
        var file = File(videoPath)
        // A hidden ".name.dst" file is saved as "name.gif" next to it
        if (file.name.startsWith(".") && file.name.endsWith(".dst")) {
            // For ".clip.dst", substring(1, length - 4) drops the leading dot and the
            // four-character ".dst" suffix, giving "clip.gif".
            file = File(file.parent, file.name.substring(1, file.name.length - 4) + ".gif")
        }
        dstFile = file
        tmpFile = File(videoPath)
        setContentView(R.layout.activity_video_clip_gif_preview)
        findViewById<ImageView>(ResourceIds.back_btn).setOnClickListener { onBackPressed() }
        findViewById<TextView>(ResourceIds.save_btn).setOnClickListener { onSave(true) }
        findViewById<TextView>(ResourceIds.share_btn).setOnClickListener { onShare() }
        imageTarget = GlideApp.with(this).loadFile(tmpFile)
            .into(findViewById<ImageView>(ResourceIds.gif_preview))
    }

    override fun onPause() {
        super.onPause()
        // Stops the GIF animation while the screen is paused; onResume starts it again.
        imageTarget?.onStop()
    }

    override fun onResume() {
        super.onResume()
        imageTarget?.onStart()
    }

    companion object
}
