/*
 * Shares plain text to LINE by giving the base intent a text/plain type and putting the combined
 * text from fullContent into EXTRA_TEXT.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.fullContent

class LineTextContentHandler(
    activity: Activity
) : LineShareContentHandler<ShareTextContent>(
    activity = activity
) {
    override suspend fun buildIntent(content: ShareTextContent): Intent {
        return super.buildIntent(content).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, content.fullContent())
        }
    }

    override fun checkParamsInvalid(
        content: ShareTextContent
    ): Boolean {
        // The content is invalid only when content, link and hashtags are all empty. For example,
        // just a link with an empty body still passes.
        return content.content.isEmpty() &&
                content.link.isEmpty() &&
                content.hashtags.isEmpty()
    }
}
