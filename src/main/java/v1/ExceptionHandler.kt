package v1

/**
 * Receives the exceptions given to CrashReporter.
 */
fun interface ExceptionHandler {
    fun handleException(e: Throwable)
}
