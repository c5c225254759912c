package app.crash2

import app.callback.DebugHelper
import v1.ExceptionHandler
import io.sentry.Sentry

class SentryErrorHandler : ExceptionHandler {
    override fun handleException(e: Throwable) {
        // Errors from debuggable builds are never passed to Sentry.
        if (!DebugHelper.isDebuggable()) {
            Sentry.captureException(e)
        }
    }
}
