// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
// Sign-in: neither the VK app nor VK's sign-in screen exists in this workplace; a sign-in asks the
// server that the setting VKApiConfig.SERVER_PROPERTY names, which signs in its one user and issues
// the token; the SDK then keeps it (isLoggedIn, getUserId, the API calls' access_token).
package com.vk.api.sdk

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.dto.common.id.UserId

object VK {
    private var config: VKApiConfig? = null
    private var apiManager: VKApiManager? = null
    private var token: VKAccessToken? = null

    @JvmStatic
    fun initialize(context: Context) {
        getAppId(context)
    }

    /** The app id from the integer resource com_vk_sdk_AppId; 0 when the app declares none. */
    @JvmStatic
    fun getAppId(context: Context): Int {
        val id = context.resources.getIdentifier("com_vk_sdk_AppId", "integer", context.packageName)
        return if (id == 0) 0 else context.resources.getInteger(id)
    }

    @JvmStatic
    fun setConfig(config: VKApiConfig) {
        this.config = config
        apiManager = VKApiManager(config)
    }

    internal fun setApiManager(manager: VKApiManager) {
        apiManager = manager
    }

    /** The launcher signs in on the server and answers on the main thread. */
    @JvmStatic
    fun login(activity: ComponentActivity, callback: (VKAuthenticationResult) -> Unit): ActivityResultLauncher<Collection<VKScope>> {
        return object : ActivityResultLauncher<Collection<VKScope>>() {
            override fun launch(input: Collection<VKScope>, options: ActivityOptionsCompat?) {
                val main = Handler(Looper.getMainLooper())
                val manager = apiManager
                    ?: return callback(VKAuthenticationResult.Failed(VKAuthException(authError = "VK is not initialized")))
                manager.authorize(input) { result ->
                    main.post {
                        if (result is VKAuthenticationResult.Success) {
                            token = result.token
                            apiManager?.accessToken = result.token.accessToken
                        }
                        callback(result)
                    }
                }
            }

            override fun unregister() = Unit

            override fun getContract(): ActivityResultContract<Collection<VKScope>, *> = AuthContract()
        }
    }

    @JvmStatic
    fun logout() {
        token = null
        apiManager?.accessToken = null
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = token != null

    @JvmStatic
    fun getUserId(): UserId = token?.userId ?: UserId(0)

    @JvmStatic
    fun <T> executeSync(cmd: ApiCommand<T>): T {
        val manager = apiManager ?: throw IllegalStateException("VK is not initialized")
        return cmd.execute(manager)
    }

    /** No sign-in screen exists here: an activity's answer is a closed sign-in. */
    private class AuthContract : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
        override fun createIntent(context: Context, input: Collection<VKScope>): Intent = Intent()

        override fun parseResult(resultCode: Int, intent: Intent?): VKAuthenticationResult =
            VKAuthenticationResult.Failed(VKAuthException())
    }
}
