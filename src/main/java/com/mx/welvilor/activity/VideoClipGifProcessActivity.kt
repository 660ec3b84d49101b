/*
 * Turns a time range of a video into a GIF on a background thread and returns the file's path as
 * the activity result. `onCreate` reads the video path and range from the intent and starts the
 * worker. The worker feeds frames from `GifFrameExtractor` into `GifEncoder`, which writes a
 * hidden ".tmp" file in the download directory that is renamed to ".dst" after the last frame.
 * Progress, success and failure are posted back to the UI thread, and each outcome ends by
 * finishing the activity. The volatile `isCanceled` flag is written by the cancel button and read
 * by the worker.
 */
package com.mx.welvilor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.frame.GifFrameExtractor
import com.mx.welvilor.frame.FrameSource
import com.mx.welvilor.gif.GifEncoder
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.Md5Utils
import com.mx.welvilor.utils.StorageUtils
import com.next.innovation.takatak.lite.R
import java.io.File

class VideoClipGifProcessActivity : ActivityBase() {
    private var videoPath: String? = null
    private var startTimeMs: Long = 0
    private var endTimeMs: Long = 0
    private var extractor: FrameSource? = null
    /**
     * Volatile so the worker thread sees the cancel button's write without extra locking.
     */
    @Volatile
    private var isCanceled = false

    override fun finish() {
        super.finish()
        // Replaces the default exit animation with a fade-out.
        overridePendingTransition(0, R.anim.out_alpha)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoPath = intent.data?.path
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            finish()
            return
        }
        startTimeMs = intent.getLongExtra("startTimeMs", 0)
        endTimeMs = intent.getLongExtra("endTimeMs", 0)
        setContentView(R.layout.activity_video_clip_gif_process)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<TextView>(ResourceIds.cancel_btn).setOnClickListener {
            isCanceled = true
            finish()
        }
        startExtractor()
    }

    override fun onDestroy() {
        super.onDestroy()
        extractor?.onFinished()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means only the cancel button can stop the conversion.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun startExtractor() {
        Thread(Runnable {
            // The hash covers the path and both times as one string, so "/a.mp4", 1000 and 3000
            // hash "/a.mp410003000"; the same clip and range always map to the same file names.
            val md5 = Md5Utils.md5(videoPath + startTimeMs + endTimeMs)
            val tmpFile = File(StorageUtils.getDownloadDirectory(), ".MXTakaTak_$md5.tmp")
            val dstFile = File(StorageUtils.getDownloadDirectory(), ".MXTakaTak_$md5.dst")
            val encoder = GifEncoder()
            encoder.setOutputPath(tmpFile.absolutePath)
            // This rate matches the 8f frames per second requested from the extractor below.
            encoder.setFrameRate(8f)
            encoder.setQuality(30)

            val extractor = GifFrameExtractor()
            extractor.extract(FrameSource.FrameInfo.create(videoPath, startTimeMs, endTimeMs, 8f, 2), object : FrameSource.FrameCallback {
                override fun onFrame(frameCount: Int, frameIndex: Int, frame: Bitmap?) {
                    // After cancelling, the partial GIF is closed and deleted, and no progress or
                    // result is reported.
                    if (isCanceled) {
                        encoder.finish()
                        tmpFile.delete()
                        return
                    }
                    // Progress advances even for a null frame, so the bar still reaches its end.
                    updateProgress(frameCount, frameIndex)
                    frame?.let {
                        val startTime = SystemClock.elapsedRealtime()
                        encoder.addFrame(it)
                        val consumeTime = SystemClock.elapsedRealtime() - startTime
                        Logger.debug(
                            "VideoClipGifProcessActivity",
                            String.format("addFrame index[%s] consume[%s]", frameIndex, consumeTime)
                        )
                        // The bitmap is recycled once encoded, so it must not be used after this
                        // call.
                        it.recycle()
                    }
                    // The frame whose index is count - 1 completes the GIF; only then is the
                    // temporary file renamed to the ".dst" name that the result reports.
                    if (frameIndex == frameCount - 1) {
                        encoder.finish()
                        tmpFile.renameTo(dstFile)
                        setResult(dstFile.absolutePath)
                    }
                }

                // Any onEnd call is handled as a failure: the partial file is removed and an error
                // is shown.
                override fun onEnd() {
                    encoder.finish()
                    tmpFile.delete()
                    errorTips()
                }
            })
            // Stored only after extract returns, so onDestroy can call onFinished on it only from
            // then on.
            this.extractor = extractor
        }).start()
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(count: Int, index: Int) {
        runOnUiThread {
            val progressBar = findViewById<ProgressBar>(ResourceIds.progress_bar)
            progressBar.max = count
            progressBar.progress = index + 1

            // With count 16 and index 7, the bar shows 8 of 16 and the text reads round(800 / 16)
            // = 50%.
            var percent = Math.round((index + 1).toFloat() * 100 / count)
            val progressText = findViewById<TextView>(ResourceIds.progress_text)
            progressText.text = "$percent%"
        }
    }

    private fun errorTips() {
        runOnUiThread {
            Toast.makeText(applicationContext, R.string.generate_failed, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun setResult(savePath: String) {
        runOnUiThread {
            // Checks the renamed file on the UI thread, since a failed rename leaves no file at
            // this path.
            if (File(savePath).isFile) {
                val data = Intent()
                data.data = Uri.fromFile(File(savePath))
                setResult(Activity.RESULT_OK, data)
            } else {
                Toast.makeText(applicationContext, R.string.generate_failed, Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    companion object
}
