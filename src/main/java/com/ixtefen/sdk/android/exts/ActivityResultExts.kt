package com.ixtefen.sdk.android.exts

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * An activity's result as a [Result]: the data for RESULT_OK; otherwise the expected error, else
 * USER_CANCELLED for RESULT_CANCELED and UNKNOWN_ERROR for any other code.
 */
fun <T> ActivityResult.mapToResult(data: T, expectedCancelledError: MSDKError?): Result<T> = when (resultCode) {
    Activity.RESULT_OK -> Result.Success(data)
    Activity.RESULT_CANCELED -> Result.Failure(expectedCancelledError ?: CommonError.USER_CANCELLED)
    else -> Result.Failure(expectedCancelledError ?: CommonError.UNKNOWN_ERROR)
}
