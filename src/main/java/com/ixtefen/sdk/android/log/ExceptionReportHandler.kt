package com.ixtefen.sdk.android.log

/**
 * Receives exceptions passed to [ExceptionReporter.e].
 *
 * A custom handler can be installed with ExceptionReporter.setReportHandler().
 */
interface ExceptionReportHandler {
    /**
     * Invoked synchronously on the thread that reported the exception.
     */
    fun e(e: Throwable)
}
