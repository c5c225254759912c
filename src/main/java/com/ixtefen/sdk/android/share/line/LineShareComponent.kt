/*
 * Registers a share component for the single platform type listed below and picks a handler for
 * each request by the runtime class of the content. Text, image and video content each get their
 * own handler bound to the given activity. The platform type and the result caller are not used
 * when choosing.
 */
package com.ixtefen.sdk.android.share.line

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineImageContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineTextContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineVideoContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

class LineShareComponent : ShareComponent() {
    // 6 is the LINE platform type
    override val supportPlatformTypes: IntArray = intArrayOf(
        6
    )

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<out ShareContent>? {
        // Any other content type yields null, meaning this component has no handler for it.
        return when (content) {
            is ShareTextContent -> LineTextContentHandler(activity)
            is ShareImageContent -> LineImageContentHandler(activity)
            is ShareVideoContent -> LineVideoContentHandler(activity)
            else -> null
        }
    }
}
