/*
 * Turns a PostContent into a Facebook ShareLinkContent and launches it through the launcher
 * created by the base class. showWithContent casts and forwards to shareLink. shareLink checks, in
 * order, for a callback, a non-empty post and a dialog that can show link content, and reports
 * each failure before anything is launched.
 */
package app.facebookshare

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import app.callback.ShareResult
import app.net.helpers.withMessage
import app.net.helpers.withScheme
import app.share.PostContent
import app.share.ShareContent
import com.facebook.share.model.ShareLinkContent
import dialogs.ShareDialogChecker
import msdk.ErrorCodes

internal class LinkShareLauncher(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareBase(activity, activityResultCaller) {

    private val launcher = createVideoLauncher()

    override fun showWithContent(content: ShareContent<*>) {
        shareLink(content as PostContent)
    }

    protected fun shareLink(content: PostContent) {
        val cb = callback() ?: return

        // Fails only when text, link and hashtags are all empty, so a post with just one hashtag
        // passes.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
            return
        }

        if (!ShareDialogChecker.canShow(ShareLinkContent::class.java)) {
            cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.UNSUPPORTED_OPERATION, null)))
            return
        }

        // Only the first hashtag is shared: with hashtags [a, b], b is dropped. An empty list
        // passes null to buildHashtag.
        val hashtagValue = content.hashtags.firstOrNull()
        val linkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(content.link.withScheme()))
            .setQuote(content.content)
            .setShareHashtag(buildHashtag(hashtagValue))
            .build()

        launcher.launch(linkContent)
    }
}
