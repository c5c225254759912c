/*
 * Shares a post's content, link and hashtags to Instagram as a single text. Unlike the media
 * handlers, it runs directly on the calling thread, with no coroutine and no URI grant. It checks
 * the app and the input, then launches a text intent aimed at the resolved package.
 */
package share.instagram

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.launchForResult
import app.net.helpers.withMessage
import app.share.PostContent
import app.share.toShareText
import app.timeout.ShareLogger
import app.intents.HashtagFactory
import msdk.ErrorCodes

/**
 * Handler for sharing text to Instagram.
 *
 * Content, link and hashtags are combined into a single share text.
 */
class TextShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ActivityShareHandler(activity, activityResultCaller) {

    /**
     * The cast is unchecked, so a MediaItem that is not a PostContent throws ClassCastException.
     */
    override fun share(content: app.share.MediaItem) {
        shareText(content as PostContent)
    }

    fun shareText(content: PostContent) {
        val packageName = ShareLogger.packageFor(-5)
        // An empty package name counts as the app not being installed.
        if (packageName.isEmpty()) {
            onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
            return
        }

        // This fails only when all three parts are empty. For example, empty content with just a
        // link still passes.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
            return
        }

        val combinedText = content.toShareText()
        val intent = HashtagFactory.createTextIntent(combinedText).apply {
            setPackage(packageName)
            addSourceApplication()
        }

        // A launch Failure is passed on; any other outcome waits for handleResult.
        when (val result = launcher.launchForResult(intent)) {
            is Result2.Failure -> onResult?.onResult(result)
            else -> {}
        }
    }
}
