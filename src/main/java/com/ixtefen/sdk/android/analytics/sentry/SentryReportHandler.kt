/*
 * Forwards each reported exception to Sentry by capturing it as an event.
 */
package com.ixtefen.sdk.android.analytics.sentry

import com.ixtefen.sdk.android.log.ExceptionReportHandler
import io.sentry.Sentry

class SentryReportHandler : ExceptionReportHandler {
    override fun e(e: Throwable) {
        Sentry.captureException(e)
    }
}
