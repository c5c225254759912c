package msdk

import app.callback.Result2
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.model.DataResponse

fun Result2.mapResult(providedError: ((DataResponse) -> MsdkError?)? = null): Result2 = when (this) {
    is Result2.Success<*> -> {
        // A Success whose data is not a DataResponse throws ClassCastException here.
        val dataResponse = this.data as DataResponse
        dataResponse.data?.let {
            Result2.Success(it)
        } ?: run {
            // Null data becomes a Failure. providedError is used when it returns non-null, else
            // SERVER_ERROR, with the response's error text attached.
            val error = providedError?.invoke(dataResponse)
                ?: ErrorCodes.SERVER_ERROR
            Result2.Failure(
                error.withMessage(dataResponse.error)
            )
        }
    }
    is Result2.Failure<*> -> this
}
