package app.callback

import msdk.MsdkError

sealed class Result2<out T> {
    companion object {
        val success = Success("Success")
    }

    data class Success<out T>(val data: T) : Result2<T>()
    data class Failure(val error: MsdkError) : Result2<Nothing>()

    val isSuccess get() = this is Success<*>
    /**
     * Both accessors throw ClassCastException on the wrong variant. Check isSuccess first.
     */
    val successData: T get() = (this as Success<T>).data
    val failureError get() = (this as Failure).error
    val failure: MsdkError get() = (this as Failure).error
}
