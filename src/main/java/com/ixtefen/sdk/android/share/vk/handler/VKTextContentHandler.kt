/*
 * Builds VK-styled share dialog parameters from VK text content, with the VK logo, the VK blue
 * send button and the shared create label, or returns null when there is nothing to share.
 */
package com.ixtefen.sdk.android.share.vk.handler

import android.app.Activity
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.vk.R
import com.ixtefen.sdk.android.share.vk.model.VKShareTextContent

internal class VKTextContentHandler(activity: Activity) :
    VKShareContentHandler<VKShareTextContent>(activity) {

    override suspend fun buildShareDialogParams(shareContent: VKShareTextContent): ShareDialogParams? {
        val iShareContent = shareContent.text
        // Null only when content, link and hashtags are all empty, so a single hashtag alone still
        // yields a dialog.
        return if (
            iShareContent.content.isEmpty() &&
            iShareContent.link.isEmpty() &&
            iShareContent.hashtags.isEmpty()
        ) {
            null
        } else {
            // enableEditText passes through unchanged; the builder defaults it to true.
            ShareDialogParams(
                text = shareContent.text,
                logoRes = R.drawable.vk_logo,
                sendButtonColorRes = R.color.vk_blue,
                sendButtonStringRes = com.ixtefen.sdk.android.R.string.create,
                enableEditText = shareContent.enableEditText
            )
        }
    }
}
