package app.callback

import msdk.MsdkError

internal sealed class Result2 {
    companion object {
        val success = Success("Success")
    }

    data class Success(val data: Any?) : Result2()
    data class Failure(val error: MsdkError) : Result2()

    val isSuccess get() = this is Success
    /**
     * Both accessors throw ClassCastException on the wrong variant. Check isSuccess first.
     */
    val successData get() = (this as Success).data
    val failureError get() = (this as Failure).error
}
