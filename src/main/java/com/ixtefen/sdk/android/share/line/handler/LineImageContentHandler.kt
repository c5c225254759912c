/*
 * Builds an image share intent: the parent's intent gets the image MIME type, the image URI as
 * EXTRA_STREAM, and read access for the receiver.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.isInvalid

class LineImageContentHandler(
    activity: Activity
) : LineShareContentHandler<ShareImageContent>(
    activity = activity
) {
    override suspend fun buildIntent(content: ShareImageContent): Intent {
        return super.buildIntent(content).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, content.getImageUri("line_image"))
            // This flag lets the receiving app read the stream URI it is given through this
            // intent.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    override fun checkParamsInvalid(content: ShareImageContent): Boolean = content.isInvalid()
}
