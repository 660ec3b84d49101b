package com.mx.welvilor.action

import com.mx.welvilor.App
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SocialShareUtils
import java.io.File

/**
 * Shares a local image file (the rendered profile card) to the chosen app. Nothing happens when
 * filePath is null or empty; copy link (5) has no link to copy and does nothing.
 */
class ShareFileAction(private val filePath: String?) : ActionSheetListener {
    override fun onSheetActionSelected(fragment: ActionSheetFragment?, item: ActionItem?) {
        if (filePath.isNullOrEmpty() || fragment == null || item == null
            || !ScreenUtils2.isFragmentVisibleAndAlive(fragment)
        ) {
            return
        }
        when (item.actionId) {
            1 -> if (SocialShareUtils.ensureWhatsAppInstalled(App.getContext())) {
                SocialShareUtils.shareToWhatsAppWithType(fragment.requireActivity(), filePath, "image/*")
            }
            2 -> if (SocialShareUtils.ensureFacebookInstalled(App.getContext())) {
                SocialShareUtils.shareToFacebook(fragment.requireActivity(), filePath, "image/*", null)
            }
            3 -> if (SocialShareUtils.ensureMessengerInstalled(App.getContext())) {
                SocialShareUtils.shareToMessengerWithType(fragment.requireActivity(), filePath, "image/*")
            }
            4 -> SocialShareUtils.shareFileToPackage(fragment.requireActivity(), null, File(filePath), "image/*", null)
        }
    }
}
