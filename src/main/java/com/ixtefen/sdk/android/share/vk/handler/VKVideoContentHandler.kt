/*
 * Builds VK-styled share dialog parameters for a video, getting its URI first and adding the
 * optional attached VK text content.
 */
package com.ixtefen.sdk.android.share.vk.handler

import android.app.Activity
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.vk.R
import com.ixtefen.sdk.android.share.vk.model.VKShareVideoContent

internal class VKVideoContentHandler(activity: Activity) :
    VKShareContentHandler<VKShareVideoContent>(activity) {

    override suspend fun buildShareDialogParams(shareContent: VKShareVideoContent): ShareDialogParams? {
        val video = shareContent.video
        // When getVideoUri returns null, no parameters are built and the caller gets null.
        val uri = video.getVideoUri("vk_share_video") ?: return null
        // Without attached text content, both text and enableEditText are null.
        return ShareDialogParams(
            text = shareContent.content?.text,
            logoRes = R.drawable.vk_logo,
            sendButtonColorRes = R.color.vk_blue,
            sendButtonStringRes = com.ixtefen.sdk.android.R.string.create,
            enableEditText = shareContent.content?.enableEditText,
            videoUri = uri
        )
    }
}
