/*
 * Fits a com.ixtefen share handler into the BaseShareHandler chain: share installs a callback on
 * the wrapped handler, then starts its share, and converts the outcome to Result2 for this
 * adapter's callback.
 */
package sharehandler

import android.app.Activity
import app.callback.Result2
import app.share.MediaItem
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import handler.BaseShareHandler
import msdk.MsdkError

/**
 * A com.ixtefen [ShareContentHandler] as a [BaseShareHandler]: shares the content and hands its
 * result on as a Result2.
 */
class ContentHandlerAdapter(
    activity: Activity,
    private val handler: ShareContentHandler<ShareContent>,
) : BaseShareHandler(activity) {
    override fun share(content: MediaItem) {
        // Installed before the share starts so no result can arrive unheard; this adapter's
        // callback is read only when the result comes.
        handler.callback = Callback { result ->
            callback?.onResult(
                when (result) {
                    is Result.Success -> Result2.Success(result.data)
                    is Result.Failure -> Result2.Failure(MsdkError(result.error.code, result.error.message))
                }
            )
        }
        // The content must be a ShareContent, else the cast throws.
        handler.share(content as ShareContent)
    }
}
