/*
 * Wraps an OnLoginListener so that a login ending in CLOSED_WITH_ERROR or INSPECTION_WITH_ERROR,
 * with an error that LoginError.isFatal accepts, is restarted through the retryLogin callback
 * instead of being reported. Every other status, and every non-fatal error, passes straight to the
 * original listener.
 */
package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

internal class RetryLoginListener(
    private val loginSession: LoginSession,
    private val loginParams: LoginParams,
    private val originalListener: OnLoginListener,
    private val retryLogin: (LoginSession, LoginParams, OnLoginListener) -> Unit
) : OnLoginListener {

    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
        val defaultAction = { originalListener.onSessionStatusChanged(status, error) }
        when (status) {
            LoginSessionStatus.CLOSED_WITH_ERROR, LoginSessionStatus.INSPECTION_WITH_ERROR -> {
                if (LoginError.isFatal(error)) {
                    Logger.e("retry login status $status error $error")
                    // The status is reset to CREATED before the retry, and retryLogin receives the
                    // original listener rather than this wrapper.
                    loginSession.status = LoginSessionStatus.CREATED
                    retryLogin(loginSession, loginParams, originalListener)
                } else {
                    defaultAction()
                }
            }
            else -> defaultAction()
        }
    }
}
