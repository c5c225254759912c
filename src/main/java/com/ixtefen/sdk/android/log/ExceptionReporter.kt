/*
 * Forwards reported throwables to one replaceable handler; until setReportHandler is called,
 * reports are silently dropped.
 */
package com.ixtefen.sdk.android.log

import kotlin.jvm.JvmStatic

object ExceptionReporter {
    private var reportHandler: ExceptionReportHandler? = null
    fun setReportHandler(handler: ExceptionReportHandler) {
        reportHandler = handler
    }

    @JvmStatic
    fun e(e: Throwable) {
        reportHandler?.e(e)
    }
}
