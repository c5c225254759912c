package session

import app.callback.Result2
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import msdk.MsdkError

/**
 * The gate before a Play billing call: Google Play services must be available, as
 * GooglePlayServiceChecker.getServiceState(true) answers it (a missing Play services library counts
 * as available).
 */
object PaymentSession {
    fun resolveCurrentItem(): Result2<String> = when (val state = GooglePlayServiceChecker.getServiceState(true)) {
        is Result.Success -> Result2.Success(state.data)
        is Result.Failure -> Result2.Failure(MsdkError(state.error.code, state.error.message.orEmpty(), state.error))
    }
}
