/*
 * Builds a video share intent: the parent's intent gets the video MIME type, the video URI as
 * EXTRA_STREAM, and read access for the receiver.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.isInvalid

class LineVideoContentHandler(
    activity: Activity
) : LineShareContentHandler<ShareVideoContent>(
    activity = activity
) {
    override suspend fun buildIntent(content: ShareVideoContent): Intent {
        return super.buildIntent(content).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, content.getVideoUri("line_video"))
            // This flag lets the receiving app read the stream URI it is given through this
            // intent.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    override fun checkParamsInvalid(content: ShareVideoContent): Boolean = content.isInvalid()
}
