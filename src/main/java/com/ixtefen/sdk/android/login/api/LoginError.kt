/*
 * Holds the login error constants, with codes 3000 to 3008, exposed to Java as static fields
 * through @JvmField, and decides which of them are fatal.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.model.MSDKError

object LoginError {
    @JvmField
    val LOGIN_FAILED = MSDKError(3000, "Login failed")
    @JvmField
    val GUEST_LOGIN_FAILED = MSDKError(3001, "Guest login failed")
    @JvmField
    val REFRESH_TOKEN_FAILED = MSDKError(3002, "The current token can't be refreshed. Please obtain a new token")
    @JvmField
    val ACCESS_TOKEN_EXPIRED = MSDKError(3003, "The access token has already expired")
    @JvmField
    val ACCESS_TOKEN_EXCHANGE_FAILED = MSDKError(3004, "Access token exchange failed")
    @JvmField
    val ACCESS_TOKEN_INVALID_GRANT = MSDKError(3005, "Access token invalid grant")
    @JvmField
    val USER_BANNED = MSDKError(3006, "The user is banned")

    @JvmField
    val INVALID_TOKEN = MSDKError(3007, "Token is invalid")
    @JvmField
    val INVALID_LOGIN_STATUS = MSDKError(3008, "Login status is invalid")

    /**
     * Only the exchange, expired and refresh failures count as fatal; null or any other error,
     * including INVALID_TOKEN and USER_BANNED, returns false.
     */
    fun isFatal(error: MSDKError?): Boolean =
        error == ACCESS_TOKEN_EXCHANGE_FAILED
                || error == ACCESS_TOKEN_EXPIRED
                || error == REFRESH_TOKEN_FAILED
}
