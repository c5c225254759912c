/*
 * Shares images or videos through the system share flow. The share runs in a coroutine on the
 * activity's lifecycle scope. The subclass's fetchContent runs on the IO dispatcher, and its
 * MediaContent is wrapped in a ShareRequest for SystemShareLauncher. ShareSessionStore.start is
 * called before the coroutine launches, and finish is called on both exit paths before any
 * callback runs.
 */
package share.content.ui

import android.app.Activity
import app.device.BuildInfo
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.lifecycle.getLifecycleScope
import app.media.MediaCollection
import msdk.ErrorCodes
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.media.MediaContent
import app.share4.ShareFormat
import app.share4.ShareRequest
import app.share4.SystemShareLauncher
import app.callback.Result2 as Result
import com.ixtefen.sdk.android.share.tiktok.TikTokEntryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import handler.BaseShareHandler
import share.session.ShareSessionStore

/**
 * BaseShareHandler for the "content" category (images + videos).
 *
 * Flow (launched on the main dispatcher of the activity's scope):
 *   fetchContent(content) on IoDispatchers    -> Result<MediaContent> (subclass)
 *   SystemShareLauncher(act).share(request)   -> boolean
 *   !ok -> fail(APP_NOT_INSTALLED)
 *
 * ShareSessionStore.start/finish bracket the share.
 */
abstract class ContentShareHandler(private val activity: Activity) : BaseShareHandler(activity) {

    /** Subclasses must fetch the requested media and return the MediaContent. */
    abstract suspend fun fetchContent(content: MediaCollection): Result<*>

    override fun share(item: MediaItem) = shareContent(item as MediaCollection)

    fun shareContent(content: MediaCollection) {
        // With no callback registered, nothing is started, so no session is left open.
        val callback = callback() ?: return
        ShareSessionStore.start(callback)
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            // The fetch runs off the main thread, and the result is resumed on main for the
            // launcher call.
            val fetchResult = withContext(IoDispatchers.IO) { fetchContent(content) } // suspend, IO
            if (fetchResult is Result.Failure) {
                ShareSessionStore.finish(activity)
                callback.onResult(fetchResult)
                return@launch
            }
            // Any non-Failure result is assumed to be a Success holding a MediaContent; any other
            // data throws ClassCastException inside the coroutine, and no callback is sent.
            val data = (fetchResult as Result.Success<*>).data as MediaContent
            // The same isAvailable flag that chooses single or multiple resolution in the
            // subclasses also picks GREEN_SCREEN (true) or DEFAULT (false) here.
            val ok = SystemShareLauncher(activity).share(
                ShareRequest(
                    clientKey = BuildInfo.clientKey(),
                    mediaContent = data,
                    shareFormat = if (content.isAvailable()) ShareFormat.GREEN_SCREEN else ShareFormat.DEFAULT,
                    packageName = activity.packageName,
                    resultActivityFullPath = TikTokEntryActivity::class.qualifiedName!!
                )
            )
            ShareSessionStore.finish(activity) // clean up before result callback
            // A successful launch sends no callback from this method; only a false return is
            // reported, as APP_NOT_INSTALLED.
            if (!ok) {
                callback.onResult(Result.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
            }
        }
    }
}
