// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
// Sign-in: neither the VK app nor VK's sign-in server exists in this workplace, so a sign-in ends
// as the SDK reports a closed one: Failed with a cancelled VKAuthException, without launching.
package com.vk.api.sdk

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.dto.common.id.UserId
import java.util.concurrent.atomic.AtomicInteger

object VK {
    private var config: VKApiConfig? = null
    private var apiManager: VKApiManager? = null
    private var token: VKAccessToken? = null
    private val keys = AtomicInteger()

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

    @JvmStatic
    fun login(activity: ComponentActivity, callback: (VKAuthenticationResult) -> Unit): ActivityResultLauncher<Collection<VKScope>> {
        return activity.activityResultRegistry.register("vk_login_" + keys.incrementAndGet(), AuthContract(), callback)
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

    private class AuthContract : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
        override fun createIntent(context: Context, input: Collection<VKScope>): Intent = Intent()

        override fun getSynchronousResult(context: Context, input: Collection<VKScope>): SynchronousResult<VKAuthenticationResult> =
            SynchronousResult(VKAuthenticationResult.Failed(VKAuthException()))

        override fun parseResult(resultCode: Int, intent: Intent?): VKAuthenticationResult =
            VKAuthenticationResult.Failed(VKAuthException())
    }
}
