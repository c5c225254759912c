/*
 * Turns VK image share content into share dialog parameters, using VK branding and taking text and
 * the edit flag from the optional content block.
 */
package com.ixtefen.sdk.android.share.vk.handler

import android.app.Activity
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.vk.R
import com.ixtefen.sdk.android.share.vk.model.VKShareImageContent

class VKImageContentHandler(activity: Activity) :
    VKShareContentHandler<VKShareImageContent>(activity) {

    override suspend fun buildShareDialogParams(shareContent: VKShareImageContent): ShareDialogParams? {
        // When getImageUri returns null, no parameters are built, and the base handler then
        // reports INVALID_PARAMETERS instead of opening the dialog.
        return shareContent.image.getImageUri("vk_share_image")?.let { imageUri ->
            ShareDialogParams(
                text = shareContent.content?.text,
                logoRes = R.drawable.vk_logo,
                sendButtonColorRes = R.color.vk_blue,
                sendButtonStringRes = com.ixtefen.sdk.android.R.string.create,
                enableEditText = shareContent.content?.enableEditText,
                imageUri = imageUri
            )
        }
    }

}
