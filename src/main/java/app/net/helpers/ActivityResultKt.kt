/*
 * Maps an ActivityResult code to a Result2, carrying the caller's data on success and an error
 * otherwise.
 */
package app.net.helpers

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.callback.Result2
import msdk.ErrorCodes
import msdk.MsdkError

internal inline fun ActivityResult.toResult(
    data: Any?,
    expectedCancelledError: MsdkError?
): Result2<Any?> = when {
    resultCode == Activity.RESULT_OK -> Result2.Success(data)
    // A supplied expectedCancelledError overrides both the cancelled and the unknown-code
    // defaults.
    resultCode == Activity.RESULT_CANCELED -> Result2.Failure(
        expectedCancelledError
            ?: ErrorCodes.USER_CANCELED
    )

    else -> Result2.Failure(expectedCancelledError ?: ErrorCodes.UNKNOWN_ERROR)
}
