/*
 * Shares plain text with the target app. It runs directly on the calling thread, with no
 * coroutine. When no target package is found it reports APP_NOT_INSTALLED, and when all of the
 * content, link and hashtag fields are empty it reports INVALID_PARAMETER. Otherwise it builds a
 * text intent from toShareText and launches it through the inherited launcher.
 */
package share2

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.launchForResult
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.PostContent
import app.share.toShareText
import app.timeout.ShareLogger
import msdk.ErrorCodes
import app.intents.HashtagFactory

class TextShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareActivityHandler(activity, activityResultCaller) {

    override fun onContent(content: MediaItem) {
        shareText(content as PostContent)
    }

    fun shareText(content: PostContent) {
        val targetPackage = ShareLogger.getTargetPackage(-3)
        if (targetPackage.isEmpty()) {
            callback?.onResult(Result2.Failure(
                ErrorCodes.APP_NOT_INSTALLED.withMessage(null)
            ))
            return
        }

        // The share fails only when all three fields are empty; for example, a post with only a
        // link goes ahead.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            callback?.onResult(Result2.Failure(
                ErrorCodes.INVALID_PARAMETER.withMessage(null)
            ))
            return
        }

        val intent = HashtagFactory.createTextIntent(content.toShareText())
        intent.setPackage(targetPackage)

        // Only a launch Failure is reported here; the activity's outcome comes later through
        // handleResult.
        launchForResult(launcher, intent).let { result ->
            if (result is Result2.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
