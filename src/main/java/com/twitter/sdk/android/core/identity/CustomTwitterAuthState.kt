/*
 * Lets only one Twitter login handler be active at a time. It rejects the call when a login is
 * already in progress, launches the handler's screen, and only after that records the handler in
 * authHandlerRef.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError

internal class CustomTwitterAuthState : AuthState() {
    // The launcher is stored in authHandlerRef, so it has to be an AuthHandler.
    fun authorize(activity: Activity, authorizeLauncher: AuthorizeLauncher): Result<String> {
        // A launcher that is not a handler fails with INVALID_PARAMETERS and nothing is launched.
        if (authorizeLauncher !is AuthHandler) {
            return Result.Failure(CommonError.INVALID_PARAMETERS)
        }

        if (isAuthorizeInProgress) {
            val error = LoginError.INVALID_LOGIN_STATUS.withCauseMessage(
                "Twitter Authorize already in progress"
            )
            return Result.Failure(error)
        }

        return when (val authLaunchRes = authorizeLauncher.launch(activity)) {
            is Result.Success -> {
                // compareAndSet from null means a handler stored by another call, between the
                // progress check and this point, keeps its place, and this call then gets
                // INVALID_LOGIN_STATUS.
                val authorizeInProgressRes = if (authHandlerRef.compareAndSet(null, authorizeLauncher)) {
                    Result.SUCCESS
                } else { // If another authHandler was set in the meantime, return a fail result.
                    Result.Failure(
                        LoginError.INVALID_LOGIN_STATUS.withCauseMessage(
                            "Twitter Failed to update authHandler, authorize already in progress."
                        )
                    )
                }
                authorizeInProgressRes
            }
            is Result.Failure -> authLaunchRes
        }
    }
}
