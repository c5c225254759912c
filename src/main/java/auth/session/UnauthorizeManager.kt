/*
 * Signs out of login handlers. It first clears cookies, then resolves the handlers for a protocol,
 * or all of them. It calls unauthorize on each handler and returns true only when every call
 * succeeds.
 */
package auth.session

import android.app.Activity
import app.device.CookieHelper
import logging.Logger
import login.AuthorizationHandler
import app.logout.LoginHandlerLocator
import java.util.concurrent.CancellationException

internal class UnauthorizeManager(private val activity: Activity) {

    suspend fun unauthorize(protocol: Int = 0): Boolean {
        CookieHelper.instance.clearCookies()

        // 0 means no specific protocol: unauthorize every handler
        val handlers = runCatching {
            if (protocol != 0) {
                // An unknown protocol falls back to all handlers.
                LoginHandlerLocator.findHandler(activity, protocol)?.let { listOf(it) }
                    ?: LoginHandlerLocator.handlersSequence(activity).toList()
            } else {
                LoginHandlerLocator.handlersSequence(activity).toList()
            }
        }.getOrNull() ?: return false

        // Every handler is attempted, because map finishes before all. An empty handler list
        // yields true.
        val result = handlers.map { handler -> checkSingleAuthorization(handler) }.all { it }

        Logger.verbose("unAuthorize result: $result")

        return result
    }

    private suspend fun checkSingleAuthorization(authHandler: AuthorizationHandler): Boolean {
        return runCatching {
            authHandler.unauthorize()
        }.onFailure { e ->
            if (e is CancellationException) throw e
            Logger.error(e)
        }.getOrDefault(false)
    }
}
