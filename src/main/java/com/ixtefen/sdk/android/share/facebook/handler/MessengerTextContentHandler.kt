/*
 * Shares a link to Messenger. It validates the link, checks that the message dialog can show link
 * content, then builds a ShareLinkContent and launches it synchronously on the launcher created at
 * construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri

import androidx.activity.result.ActivityResultCaller

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent

internal class MessengerTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<MessengerShareTextContent>(activity, activityResultCaller) {
    
    private val shareLauncher = createMessengerLauncher()
    
    override fun share(content: MessengerShareTextContent) {
        val cb = callback ?: return
        // ifEmpty runs its block only for an empty string, and the return inside it exits share
        // itself. So an empty link reports INVALID_PARAMETERS before the app-installed check runs.
        val link = content.link.ifEmpty {
            return cb.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
        }
        if (!MessageDialog.canShow(ShareLinkContent::class.java)) {
            cb.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }
        // Uri.parse does not validate the string, so any non-empty text reaches the dialog.
        val linkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(link))
            .build()

        shareLauncher.launch(linkContent)
    }
}
