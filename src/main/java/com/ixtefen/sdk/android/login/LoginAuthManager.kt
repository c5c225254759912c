package com.ixtefen.sdk.android.login

import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.ui.ActivityResultCallerCompat

/**
 * Drives the login platform authentication flow through a platform specific [LoginAuthHandler].
 *
 * A pending authorize request can be restored with [restoreLoginParams].
 * Only one authorize request is handled at a time; results are delivered through the callback
 * set with [setLoginCallback].
 */
internal class LoginAuthManager(
    private val activity: AppCompatActivity
) {
    private val activityResultCaller = ActivityResultCallerCompat(activity)

    /***
     * Track pending authorization request.
     */
    private var pendingLoginParams: LoginParams? = null

    /**
     * setLoginCallback must run before authorize, and before restoreLoginParams finds a handler,
     * or this lateinit throws on access.
     */
    private lateinit var loginCallback: Callback<AuthToken>

    /**
     * Login platform handler of the pending request, created on-demand.
     */
    private var pendingHandler: LoginAuthHandler? = null

    init {
        // Release the pending handler when the activity is destroyed
        activity.whenDestroy {
            getPendingHandler()?.onDestroy()
        }
    }

    fun setLoginCallback(callback: Callback<AuthToken>) {
        // Clears the pending handler and params before forwarding, so the caller's callback may
        // start a new authorize.
        loginCallback = Callback { result ->
            // clean up
            getPendingHandler()?.onDestroy()
            pendingLoginParams = null
            callback.onResult(result)
        }
    }

    fun authorize(loginParams: LoginParams) {
        // A second request while one is pending is dropped with only a log line; its caller never
        // gets a result.
        if (pendingLoginParams != null) {
            Logger.d("Attempted to authorize while a request is pending.")
            return
        }

        // Set before the handler lookup so the failure path below also goes through the wrapped
        // callback's cleanup.
        pendingLoginParams = loginParams
        val handler = getHandler(loginParams.platformType)?.apply {
            this.loginParams = loginParams
            callback = loginCallback
        }

        if (handler != null) {
            handler.authorize(loginParams)
        } else {
            loginCallback.onResult(
                Result.Failure(LoginError.LOGIN_FAILED withCauseMessage null)
            )
        }
    }

    private fun getHandler(@LoginPlatformType platformType: Int): LoginAuthHandler? {
        return LoginHandlersFactory.getAuthHandler(
            activity = this@LoginAuthManager.activity,
            activityResultCaller = activityResultCaller,
            platformType = platformType,
        ).also {
            // Caches whatever the factory returns, including null.
            pendingHandler = it
        }
    }

    private fun getPendingHandler(): LoginAuthHandler? {
        // With no cached handler but restored params, a handler is created from the factory just
        // so it can be destroyed.
        return pendingHandler ?: pendingLoginParams?.let { getHandler(it.platformType) }
    }

    /**
     * Allow restoring pending login request. */
    fun restoreLoginParams(loginParams: LoginParams?) {
        if (loginParams != null) {
            val pendingHandler = getHandler(loginParams.platformType)
            if (pendingHandler != null) {
                pendingHandler.apply {
                    this.loginParams = loginParams
                    callback = loginCallback
                }.onRestoreSavedInstanceState()
            }
        }

        // Assigned even when null, so restoring null clears any pending request.
        pendingLoginParams = loginParams
    }
}
