package app.crash2

import app.callback.DebugHelper
import v1.ExceptionHandler
import io.sentry.T0_2

class SentryErrorHandler : ExceptionHandler {
    override fun handle(e: Throwable) {
        // Errors from debuggable builds are never passed to T0_2.e.
        if (!DebugHelper.isDebuggable()) {
            T0_2.e(e)
        }
    }
}
