/*
 * Resolves login handlers through plugins registered in ComponentRegistry. Each find method asks
 * the plugins registered for a request code in order and returns the first non-null object they
 * create, or null if none does.
 */
package app.logout

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.component.ComponentRegistry
import auth.session.LoginHandlerPlugin

object LoginHandlerLocator {
    fun findCallbackHandler(activity: Activity, activityResultCaller: ActivityResultCaller, requestCode: Int): LoginHandlerBase? {
        return ComponentRegistry.componentsFor(requestCode, LoginHandlerPlugin::class).firstNotNullOfOrNull { it.createCallbackHandler(requestCode, activity, activityResultCaller) }
    }

    fun findLoginHandler(activity: Activity, requestCode: Int): MimeTypes? {
        return ComponentRegistry.componentsFor(requestCode, LoginHandlerPlugin::class).firstNotNullOfOrNull { it.createTokenRefresher(requestCode, activity) }
    }

    fun findHandler(activity: Activity, requestCode: Int): KeyEncoder? {
        return ComponentRegistry.componentsFor(requestCode, LoginHandlerPlugin::class).firstNotNullOfOrNull { it.createHandler(requestCode, activity) }
    }

    /**
     * Yields one entry per request code of every plugin and creates a new handler for each; codes
     * for which a plugin returns null stay as null entries.
     */
    fun handlersSequence(activity: Activity): Sequence<KeyEncoder?> {
        return ComponentRegistry.allComponents(LoginHandlerPlugin::class).flatMap<LoginHandlerPlugin, KeyEncoder?> { plugin: LoginHandlerPlugin -> handlersOf(activity, plugin) }
    }

    private fun handlersOf(activity: Activity, plugin: LoginHandlerPlugin): Sequence<KeyEncoder?> {
        return plugin.requestCodes().asSequence().map { requestCode: Int -> plugin.createHandler(requestCode, activity) }
    }
}
