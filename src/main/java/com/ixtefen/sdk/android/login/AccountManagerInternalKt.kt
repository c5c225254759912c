/*
 * Turns the active session's token into a usable token, or a failure.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken

internal fun getActiveToken(): AuthToken? {
    return AccountManagerInternal.activeSession?.token?.takeIf {
        it.isValid()
    }
}

internal fun obtainActiveToken(): Result<AuthToken> {
    // A missing session, missing token or invalid token all give INVALID_TOKEN.
    return getActiveToken()?.let { Result.Success(it) } ?: Result.Failure(LoginError.INVALID_TOKEN)
}
