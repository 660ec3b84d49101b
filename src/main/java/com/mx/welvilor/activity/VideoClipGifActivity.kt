/*
 * Reads the video's length, lets the user set start and end times in milliseconds with two seek
 * bars, then sends the range to VideoClipGifProcessActivity and waits for a result. A successful
 * result that carries a URI opens VideoClipGifPreviewActivity and closes this screen. If the video
 * cannot be read, the screen ends before its layout is shown.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.next.innovation.takatak.lite.R
import java.io.File

/**
 * Picks the part of a downloaded video (intent data) to turn into a GIF. The frames are made by
 * VideoClipGifProcessActivity; its result is shown by VideoClipGifPreviewActivity, which gets the
 * item_id and from_type this screen was opened with.
 */
class VideoClipGifActivity : ActivityBase() {
    /**
     * Video length in ms and the maximum of both bars; 0 means the length could not be read.
     */
    private var durationMs: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoPath = intent.data?.path
        // Only a file path from the intent URI is used; a missing file ends the screen.
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            finish()
            return
        }
        val retriever = MediaMetadataRetriever()
        // setDataSource throws on an unreadable source; that case and a missing or non-numeric
        // duration both leave 0.
        try {
            retriever.setDataSource(videoPath)
            durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0
        } catch (e: RuntimeException) {
            durationMs = 0
        } finally {
            // The retriever is released on every path, including failure.
            retriever.release()
        }
        if (durationMs <= 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_video_clip_gif)
        val startBar = findViewById<SeekBar>(R.id.start_seek_bar)
        val endBar = findViewById<SeekBar>(R.id.end_seek_bar)
        startBar.max = durationMs.toInt()
        endBar.max = durationMs.toInt()
        endBar.progress = durationMs.toInt()
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The start never passes the end: moving one bar over the other drags it along.
                if (seekBar === startBar && progress > endBar.progress) endBar.progress = progress
                // Setting the other bar fires this listener again with fromUser false; by then the
                // condition no longer holds, so it stops after one extra call.
                if (seekBar === endBar && progress < startBar.progress) startBar.progress = progress
                showRange(startBar.progress, endBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        startBar.setOnSeekBarChangeListener(listener)
        endBar.setOnSeekBarChangeListener(listener)
        showRange(0, durationMs.toInt())
        findViewById<View>(R.id.back_btn).setOnClickListener { finish() }
        findViewById<View>(R.id.next_btn).setOnClickListener {
            // An empty range, with the end at or before the start, is ignored.
            if (endBar.progress <= startBar.progress) return@setOnClickListener
            val process = Intent(this, VideoClipGifProcessActivity::class.java)
            process.data = intent.data
            // The range goes out as the Long extras startTimeMs and endTimeMs.
            process.putExtra("startTimeMs", startBar.progress.toLong())
            process.putExtra("endTimeMs", endBar.progress.toLong())
            startActivityForResult(process, REQUEST_PROCESS)
        }
    }

    private fun showRange(startMs: Int, endMs: Int) {
        // Example: 1500 and 4000 show as 1.5s - 4.0s; String.format uses the default locale, so
        // the decimal sign follows the device.
        findViewById<TextView>(R.id.range_tv).text =
            String.format("%.1fs - %.1fs", startMs / 1000f, endMs / 1000f)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful processing result that carries a data URI continues.
        if (requestCode != REQUEST_PROCESS || resultCode != Activity.RESULT_OK || data?.data == null) {
            return
        }
        val preview = Intent(this, VideoClipGifPreviewActivity::class.java)
        preview.data = data.data
        preview.putExtra("item_id", intent.getStringExtra("item_id"))
        // from_type is passed on as -1 when this screen was opened without one.
        preview.putExtra("from_type", intent.getIntExtra("from_type", -1))
        startActivity(preview)
        // Finishing here means that back from the preview skips this picker.
        finish()
    }

    companion object {
        private const val REQUEST_PROCESS = 1
    }
}
