/*
 * Turns a token response into a Result: a null or empty error yields an AuthToken copied from the
 * response fields and tagged with the caller's login platform, otherwise a failure.
 */
@file:JvmName("AuthTokenResponseKt")

package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.TokenErrorReason
import com.ixtefen.sdk.android.model.MSDKError

internal fun AuthTokenResponse.toAuthToken(
    loginPlatform: Int,
    errorFallback: MSDKError,
): Result<AuthToken> {
    return if (error.isNullOrEmpty()) {
        val token = AuthToken(accessToken, platform).apply {
            expiryTimeInSeconds = this@toAuthToken.expiryTimeInSeconds
            openId = this@toAuthToken.openId
            refreshToken = this@toAuthToken.refreshToken
            primaryPlatform = this@toAuthToken.primaryPlatform
            this.loginPlatform = loginPlatform
        }
        Result.Success(token)
    } else {
        // Uses the error mapped from the response text, or the caller's fallback when that text
        // maps to null.
        Result.Failure(TokenErrorReason.toError(error) ?: errorFallback)
    }
}
