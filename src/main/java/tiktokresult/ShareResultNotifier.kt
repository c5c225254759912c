package tiktokresult

import app.callback.Result2
import app.share4.ShareResponse
import msdk.ErrorCodes
import msdk.MsdkError
import share.session.ShareSessionStore

/** Hands the TikTok app's answer to the share waiting for it, if any. */
object ShareResultNotifier {
    internal fun dispatch(response: ShareResponse?) {
        val callback = ShareSessionStore.take() ?: return
        callback.onResult(
            when {
                response == null -> Result2.Failure(ErrorCodes.UNKNOWN_ERROR)
                response.isSuccess -> Result2.success
                else -> Result2.Failure(MsdkError(response.errorCode, response.errorMsg.orEmpty()))
            }
        )
    }
}
