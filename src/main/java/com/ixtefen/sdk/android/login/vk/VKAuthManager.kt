/*
 * Runs VK login on an Android activity and reports the outcome as a Result of VKAccessToken
 * through the mutable callback field. login maps the requested permissions to VK scopes, registers
 * a result contract through VK.login and launches it. Registration fails with
 * UNSUPPORTED_OPERATION unless the activity is a ComponentActivity. Every outcome is delivered
 * only through callback, so it must be set before login or restore; a null callback drops the
 * result silently.
 */
package com.ixtefen.sdk.android.login.vk

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.login.vk.model.VKLoginParams
import com.ixtefen.sdk.android.login.vk.model.VKPermission
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

class VKAuthManager(private val activity: Activity) {

    companion object {
        private val DEFAULT_SCOPE = setOf(
            VKScope.WALL,
            VKScope.PHOTOS,
            VKScope.FRIENDS,
            VKScope.OFFLINE,
            VKScope.VIDEO
        )
    }

    var callback: Callback<VKAccessToken>? = null

    /**
     * If the activity is not a ComponentActivity, the failure is reported and null is returned, so
     * login skips the launch.
     */
    private fun registerLoginCallback(activity: Activity): ActivityResultLauncher<Collection<VKScope>>? {
        // The VK login contract can only be registered on a ComponentActivity
        val result: Result<ComponentActivity> = if (activity !is ComponentActivity) {
            Result.Failure(
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                    "The activity ${activity::class.qualifiedName} must be inherited from " +
                        "${ComponentActivity::class.qualifiedName}"
                )
            )
        } else {
            Result.Success(activity)
        }
        return when (result) {
            is Result.Success -> launch(result.data)
            is Result.Failure -> {
                callback?.onResult(result)
                null
            }
        }
    }

    private fun launch(activity: ComponentActivity): ActivityResultLauncher<Collection<VKScope>> {
        return VK.login(activity) {
            when (it) {
                is VKAuthenticationResult.Success -> callback?.onResult(Result.Success(it.token))
                is VKAuthenticationResult.Failed -> {
                    // A failed login counts as a user cancel, not a login error, when the
                    // exception's own flag is set or authError contains "cancel" in any letter
                    // case; for example, "User_Cancelled" counts as a cancel.
                    val error: MSDKError = if (it.exception.isCanceled()) {
                        CommonError.USER_CANCELLED
                    } else {
                        LoginError.LOGIN_FAILED.withCauseMessage(it.exception.localizedMessage)
                    }

                    callback?.onResult(Result.Failure(error))
                }
            }
        }
    }

    private fun VKAuthException.isCanceled(): Boolean {
        val authError = authError
        return isCanceled || (authError != null && authError.contains("cancel", true))
    }

    /**
     * The default params carry the same platform type, 5, that VKAuthHandler declares.
     */
    fun login(loginParams: LoginParams = LoginParams(5)) {
        Logger.d("Start VK login")

        val params = loginParams.unwrap()
        // For example, FRIENDS and VIDEO become FRIENDS, VIDEO and OFFLINE. An empty list falls
        // back to DEFAULT_SCOPE, which already contains OFFLINE. Params that are not VK params use
        // DEFAULT_SCOPE as it is.
        val permissions = if (params is VKLoginParams) {
            params.permissions.map {
                when (it) {
                    VKPermission.WALL -> VKScope.WALL
                    VKPermission.FRIENDS -> VKScope.FRIENDS
                    VKPermission.PHOTOS -> VKScope.PHOTOS
                    VKPermission.VIDEO -> VKScope.VIDEO
                }
            }.ifEmpty { DEFAULT_SCOPE }
            .toMutableSet()
            .apply { add(VKScope.OFFLINE) }
        } else {
            DEFAULT_SCOPE
        }

        // A new launcher is registered on each login call; nothing is launched if registration
        // failed.
        val launcher = registerLoginCallback(activity)
        launcher?.launch(permissions)
    }

    fun onRestoreSavedInstanceState(callback: Callback<VKAccessToken>) {
        this.callback = callback
        // Registers the result contract again for the recreated activity, so a login result
        // arriving afterwards reaches the given callback; the returned launcher is discarded.
        registerLoginCallback(activity)
    }
}
