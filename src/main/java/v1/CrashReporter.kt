/*
 * Forwards reported exceptions to the one registered handler; reports made before registration are
 * dropped.
 */
package v1

object CrashReporter {

    private var handler: ExceptionHandler? = null

    @JvmStatic
    fun reportException(e: Throwable) {
        handler?.handleException(e)
    }

    fun setHandler(handler: ExceptionHandler) {
        this.handler = handler
    }
}
