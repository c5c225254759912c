/*
 * Unwraps a successful DataResponse into its data. When the data is null, the failure uses
 * providedError's result, or ErrorCodes.SERVER_ERROR if there is none, with the response's error
 * attached via withMessage. Existing failures pass through unchanged.
 */
package msdk

import app.callback.Result2
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.model.DataResponse

internal fun <T> Result2<DataResponse<T>>.mapResult(providedError: ((DataResponse<T>) -> MsdkError?)? = null): Result2<T> = when (this) {
    is Result2.Success -> {
        val dataResponse = this.data
        dataResponse.getData()?.let {
            Result2.Success(it)
        } ?: run {
            val error = providedError?.invoke(dataResponse)
                ?: ErrorCodes.SERVER_ERROR
            Result2.Failure(
                error.withMessage(dataResponse.getError())
            )
        }
    }
    is Result2.Failure -> this
}
