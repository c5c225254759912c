/*
 * Shares a bare URL as Facebook ShareLinkContent. prepareShare casts to UrlContent and calls
 * shareUrl. shareUrl needs a callback, a non-empty url and a link dialog that can show. A missing
 * url or dialog is reported as INVALID_PARAMETER or APP_NOT_INSTALLED before anything is launched.
 */
package app.facebookshare

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import app.callback.ShareResult
import app.net.helpers.withMessage
import app.share.ShareContent
import com.facebook.share.model.ShareLinkContent
import contents.UrlContent
import dialogs.LinkDialogChecker
import msdk.ErrorCodes

internal class UrlShareLauncher(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareBase(activity, activityResultCaller) {

    private val launcher = createPhotoLauncher()

    override fun prepareShare(content: ShareContent<*>) = shareUrl(content as UrlContent)

    fun shareUrl(content: UrlContent) {
        val cb = callback() ?: return
        val url = content.url
        if (url.isEmpty()) {
            cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
            return
        }

        if (!LinkDialogChecker.canShow(ShareLinkContent::class.java)) {
            cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
            return
        }

        // The url is parsed as given, without the withScheme step LinkShareLauncher applies, and
        // no quote or hashtag is set.
        val linkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build()

        launcher.launch(linkContent)
    }
}
