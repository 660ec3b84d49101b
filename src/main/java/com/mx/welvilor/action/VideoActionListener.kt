/*
 * Shares a local video file from the sheet or opens VideoClipGifActivity on it. A selection is
 * ignored when filePath is null or empty or when the sheet is no longer visible. Ids 1 to 3 need
 * the target app installed, id 4 goes to a general file share, 9 opens the editor activity, and
 * other ids do nothing.
 */
package com.mx.welvilor.action

import android.content.Intent
import android.net.Uri
import com.mx.welvilor.App
import com.mx.welvilor.activity.VideoClipGifActivity
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SocialShareUtils
import java.io.File

/**
 * Unlike the LinkActionListener family, this class never closes the sheet itself.
 */
class VideoActionListener(private val filePath: String?, private val fromType: Int) : ActionSheetListener {
    override fun onSheetActionSelected(fragment: ActionSheetFragment?, item: ActionItem?) {
        if (!filePath.isNullOrEmpty() && fragment != null && item != null) {
            if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                return
            }

            when (item.actionId) {
                // Each ensure check gates only its own branch; a false result shares nothing and
                // leaves the sheet open.
                1 -> {
                    if (SocialShareUtils.ensureWhatsAppInstalled(App.getContext())) {
                        SocialShareUtils.shareToWhatsAppWithType(
                            fragment.requireActivity(),
                            filePath,
                            "video/*"
                        )
                    }
                }
                2 -> {
                    if (SocialShareUtils.ensureFacebookInstalled(App.getContext())) {
                        SocialShareUtils.shareToFacebook(
                            fragment.requireActivity(),
                            filePath,
                            "video/*", null
                        )
                    }
                }
                3 -> {
                    if (SocialShareUtils.ensureMessengerInstalled(App.getContext())) {
                        SocialShareUtils.shareToMessengerWithType(
                            fragment.requireActivity(),
                            filePath,
                            "video/*"
                        )
                    }
                }
                4 -> {
                    SocialShareUtils.shareFileToPackage(
                        fragment.requireActivity(),
                        null,
                        File(filePath),
                        "video/*",
                        null
                    )
                }

                9 -> {
                    val intent = Intent(fragment.requireActivity(), VideoClipGifActivity::class.java)
                    intent.data = Uri.fromFile(File(filePath))
                    intent.putExtra("from_type", fromType)
                    fragment.requireActivity().startActivity(intent)
                }
            }
        }
    }
}
