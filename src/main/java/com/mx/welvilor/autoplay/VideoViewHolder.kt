/*
 * Wraps a list item view and looks up its texture view, cover image and progress bar by id on each
 * access instead of caching them. Construction leaves the cover shown and the progress bar hidden.
 * Each setter writes the visibility only when it differs from the current one.
 */
package com.mx.welvilor.autoplay

import android.view.View
import android.widget.ProgressBar

import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.view.AspectRatioTextureView

class VideoViewHolder(private val itemView: View) {
    /**
     * Looked up again on every read, so callers get whatever view currently carries this id.
     */
    val playerView: AspectRatioTextureView
        get() = itemView.findViewById(ResourceIds.player_view)
    init {
        resetViews()
    }

    private fun resetViews() {
        setVideoVisibility(View.VISIBLE)
        setProgressVisibility(View.GONE)
    }

    fun setVideoVisibility(visibility: Int) {
        val ivCover = itemView.findViewById<RoundedImageView>(ResourceIds.iv_video)
        if (ivCover.visibility != visibility) {
            ivCover.visibility = visibility
        }
    }

    fun setProgressVisibility(visibility: Int) {
        val progressBar = itemView.findViewById<ProgressBar>(ResourceIds.progress_bar)
        if (progressBar.visibility != visibility) {
            progressBar.visibility = visibility
        }
    }
}
