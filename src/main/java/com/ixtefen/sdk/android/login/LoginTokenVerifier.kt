/*
 * Decides whether a stored login token can be reused as is, must be checked by the server, or must
 * be refreshed, and reports the outcome through OnLoginListener. verifyToken first lets
 * AccountManagerAgent override the decision. It then compares the token's last inspection time and
 * remaining lifetime with two intervals read from the SDK configuration. inspectToken runs the
 * server check on an IO dispatcher and resumes on the main dispatcher, while refreshToken hands
 * the work to a handler chosen by the session's login type. Both paths update the shared session
 * and token objects, save them through LoginSharedPref, and call invalidSession when the server
 * rejects the session.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import app.callback.SdkCore
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.handler.DefaultLoginTokenHandler
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginTokenHandler
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating CoroutineScope to the activity's lifecycleScope gives the launch calls below that
 * scope's context.
 */
internal class LoginTokenVerifier(
    activity: Activity,
    private val invalidSession: (LoginSession) -> Unit
) : CoroutineScope by activity.lifecycleScope {

    // Login type 3 is served by the Facebook token handler
    private val facebookTokenHandler: LoginTokenHandler? by lazy {
        // The handler is built on first use and may be null.
        LoginHandlersFactory.getTokenHandler(activity, 3)
    }

    private val defaultLoginTokenHandler: LoginTokenHandler by lazy {
        // The default handler receives this verifier, and is likewise built only on first use.
        DefaultLoginTokenHandler(this)
    }

    companion object {
        // SdkUnity.setRefreshTokenInterval / setInspectTokenInterval, in ms (two days and one hour
        // unless set), read in seconds
        private val AUTH_REFRESH_INTERVAL get() = TimeUnit.MILLISECONDS.toSeconds(SdkCore.configs.readTimeout)
        private val AUTH_INSPECTION_INTERVAL get() = TimeUnit.MILLISECONDS.toSeconds(SdkCore.configs.connectTimeout)
    }

    fun verifyToken(
        session: LoginSession,
        sharedPref: LoginSharedPref,
        listener: OnLoginListener,
        params: LoginParams
    ) {
        // A non-null answer from AccountManagerAgent overrides every time check below: true forces
        // a refresh with no inspection fallback, and false closes the session with an error.
        AccountManagerAgent.interceptRefreshToken()?.let { should ->
            if (should) {
                refreshToken(session, sharedPref, listener, false, params)
            } else {
                listener.onSessionStatusChanged(
                    LoginSessionStatus.CLOSED_WITH_ERROR,
                    LoginError.REFRESH_TOKEN_FAILED
                )
            }
            return
        }
        // A session without a token returns without any listener callback.
        val token = session.token ?: return
        val currentTimeInSeconds = System.currentTimeMillis() / 1000L

        val lastInspectionInSeconds = currentTimeInSeconds - token.lastInspectTimeInSeconds
        // If the token was inspected within the inspect interval (an hour unless set), the cached
        // status is reported and no network call is made.
        if (lastInspectionInSeconds <= AUTH_INSPECTION_INTERVAL) {
            Logger.d("no need for another inspection - last ${TimeUnit.SECONDS.toMinutes(lastInspectionInSeconds)} minutes ago")
            listener.onSessionStatusChanged(session.status)
            return
        }
        // An already expired token gives a negative remaining time, so it is always below the
        // interval and goes to refresh.
        val remainingTimeInSeconds = token.expiryTimeInSeconds - currentTimeInSeconds
        // Tokens with less than the refresh interval (two days unless set) left are refreshed. For
        // example, 100000 s remaining (about 27 hours) triggers a refresh by default.
        if (remainingTimeInSeconds < AUTH_REFRESH_INTERVAL) {
            // refreshToken returns false only when no handler matches the session's login type, so
            // inspection is the fallback. Once a handler has accepted the request, its errors
            // trigger inspection through onError instead.
            if (!refreshToken(session, sharedPref, listener, true, params)) {
                inspectToken(session, sharedPref, listener, params)
                return
            }
        } else {
            Logger.d("${TimeUnit.SECONDS.toHours(remainingTimeInSeconds)} hours until the token expires")
            inspectToken(session, sharedPref, listener, params)
        }
    }

    private fun inspectToken(
        session: LoginSession,
        sharedPref: LoginSharedPref,
        listener: OnLoginListener,
        params: LoginParams
    ) {
        val token = session.token ?: return
        // Dispatchers.Main.immediate starts the coroutine at once when already on the main thread,
        // and listener callbacks are made on the main dispatcher.
        launch(Dispatchers.Main.immediate) {
            val result = withContext(MSDKDispatchers.IO) {
                LoginApi.inspectToken(token.accessToken)
            }
            if (result is Result.Failure) {
                listener.onSessionStatusChanged(
                    LoginSessionStatus.CLOSED_WITH_ERROR,
                    CommonError.NETWORK_EXCEPTION
                )
                return@launch
            }
            // The cast relies on Success being the only alternative to Failure.
            val response = (result as Result.Success<AuthTokenResponse>).data
            val error: String? = response.error
            if (!error.isNullOrEmpty()) {
                Logger.w("inspection error $error")
                when (error) {
                    "invalid_grant" -> {
                        // Passing inspectTokenIfFailed = false stops a failed refresh from calling
                        // inspectToken again, which would loop inspection and refresh.
                        if (!refreshToken(session, sharedPref, listener, inspectTokenIfFailed = false, params)) {
                            invalidSession(session)
                            listener.onSessionStatusChanged(
                                LoginSessionStatus.CLOSED_WITH_ERROR,
                                LoginError.INVALID_TOKEN
                            )
                        }
                    }
                    "error_token_session" -> {
                        invalidSession(session)
                        listener.onSessionStatusChanged(
                            LoginSessionStatus.CLOSED_WITH_ERROR,
                            LoginError.INVALID_LOGIN_STATUS
                        )
                    }
                }
                // Error values other than the two handled above are only logged, and the coroutine
                // ends without notifying the listener.
                return@launch
            }
            if (response.platform == 0 || response.openId.isEmpty()) {
                listener.onSessionStatusChanged(
                    LoginSessionStatus.CLOSED_WITH_ERROR,
                    CommonError.SERVER_ERROR
                )
                return@launch
            }
            val sessionOpenId = response.openId
            // The response openId is non-empty at this point, so a token with no openId (read as
            // "") always mismatches and ends in LOGIN_FAILED.
            val tokenOpenId = token.openId.orEmpty()
            if (tokenOpenId != sessionOpenId) {
                listener.onSessionStatusChanged(
                    LoginSessionStatus.CLOSED_WITH_ERROR,
                    LoginError.LOGIN_FAILED
                )
            } else {
                // Persisting the new inspection time lets the next verifyToken within the interval skip
                // the network.
                token.expiryTimeInSeconds = response.expiryTimeInSeconds
                token.lastInspectTimeInSeconds = System.currentTimeMillis() / 1000L

                // The token is changed in place, so session.token, which refers to the same
                // object, sees the new times before they are saved.
                sharedPref.saveToken(token)
                listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
            }
            Logger.i("verify the open id $tokenOpenId $sessionOpenId")
        }
    }

    private fun refreshToken(
        session: LoginSession,
        sharedPref: LoginSharedPref,
        listener: OnLoginListener,
        inspectTokenIfFailed: Boolean,
        params: LoginParams
    ): Boolean {
        Logger.d("refresh token")
        // onSuccess saves the new token before updating the session and notifying the listener, so
        // the listener sees state that is already persisted.
        val onSuccess: (LoginSessionStatus, AuthToken) -> Unit = { status, newToken ->
            sharedPref.saveToken(newToken)
            session.token = newToken
            session.status = status
            listener.onSessionStatusChanged(status)
        }
        // With inspectTokenIfFailed set, the refresh error is not reported; the later inspection
        // decides the final status.
        val onError: (LoginSessionStatus, MSDKError) -> Unit = { sessionStatus, error ->
            if (inspectTokenIfFailed) {
                inspectToken(session, sharedPref, listener, params)
            } else {
                // Only an invalid-grant error discards the session; other refresh errors just set
                // the status and report the error.
                if (error == LoginError.ACCESS_TOKEN_INVALID_GRANT) {
                    invalidSession(session)
                }
                session.status = sessionStatus
                listener.onSessionStatusChanged(sessionStatus, error)
            }
        }

        // Type 3 uses the Facebook handler, types 1 and 4 the default handler
        return when {
            session.matchToken(3) -> {
                // The branch returns true even if the handler is null, so the caller will not fall
                // back to inspection.
                facebookTokenHandler?.refreshToken(session, onSuccess, onError, params)
                true
            }
            session.matchToken(1) ||
                    session.matchToken(4) -> defaultLoginTokenHandler.refreshToken(session, onSuccess, onError, params).let { true }
            else -> false
        }
    }
}
