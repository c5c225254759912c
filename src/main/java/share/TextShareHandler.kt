/*
 * Shares plain text with another app through the inherited launcher, without a coroutine because
 * no call here suspends. It checks the target package, then the content, and builds the text with
 * toShareText.
 */
package share

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.launchIntent
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.PostContent
import app.share.toShareText
import app.timeout.ShareLogger
import app.intents.HashtagFactory
import msdk.ErrorCodes

class TextShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ResultLauncherHandler(activity, activityResultCaller) {

    override fun handleLaunch(content: MediaItem) {
        // The cast is unchecked; any MediaItem other than PostContent throws.
        shareText(content as PostContent)
    }

    fun shareText(content: PostContent) {
        val app = ShareLogger.resolvePackage(-4)
        if (app.isEmpty()) {
            callback?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
            return
        }

        // The post is rejected only when all three fields are empty. For example, an empty content
        // and link with one hashtag still passes.
        if (
            content.content.isEmpty() &&
            content.link.isEmpty() &&
            content.hashtags.isEmpty()
        ) {
            callback?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
            return
        }

        val intent = HashtagFactory.createTextIntent(content.toShareText())
        intent.setPackage(app)

        // Only a launch failure reaches the callback; completion arrives later through
        // handleResult.
        val result = launcher.launchIntent(intent)
        if (result is Result2.Failure) {
            callback?.onResult(result)
        }
    }

}
