/*
 * Opens the login proxy activity and applies its result to the given session and listener. On
 * success, the token goes onto the session, the status becomes TOKEN_AVAILABLE and the token is
 * saved to sharedPref, and only then is the listener told. On failure, only the listener is
 * called, with CLOSED_WITH_ERROR and the error, and the session keeps its previous token and
 * status.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity

/**
 * Internal interface to launch [LoginProxyActivity].
 */
internal class LoginAuthLauncher(private val activity: Activity) {
    /**
     * Read when the login result arrives, not when startLogin is called, so a later assignment
     * still changes where the token is saved.
     */
    var sharedPref = LoginSharedPref.build()

    fun startLogin(
        session: LoginSession,
        loginParams: LoginParams,
        listener: OnLoginListener
    ) {
        LoginProxyActivity.login(activity, loginParams) { loginResult: Result<AuthToken> ->
            when (loginResult) {
                is Result.Success -> {
                    val authToken = loginResult.data

                    // The session is updated before the listener runs, so a listener can read
                    // session.token directly in its callback.
                    session.token = authToken
                    session.status = LoginSessionStatus.TOKEN_AVAILABLE
                    sharedPref.saveToken(authToken)

                    listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
                }
                is Result.Failure -> {
                    listener.onSessionStatusChanged(
                        LoginSessionStatus.CLOSED_WITH_ERROR,
                        loginResult.error
                    )
                }
            }
        }
    }

}
