/*
 * Reads the active token and guest UID for login requests. obtainActiveToken turns a missing or
 * invalid token into Failure(LoginError.INVALID_TOKEN).
 */
@file:JvmName("AccountManagerAgentKt")

package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.AuthToken

/**
 * Retrieve token in [AccountManagerAgent]. Return null if it is either not available or not valid.
 */
internal fun getActiveToken(): AuthToken? {
    // A session whose token is no longer valid gives null, just as having no session does.
    return AccountManagerAgent.activeSession?.token?.takeIf { it.isValid }
}

internal fun obtainActiveToken(): Result<AuthToken> {
    return getActiveToken()?.let { Result.Success(it) }
        ?: Result.Failure(LoginError.INVALID_TOKEN)
}

internal fun getGuestUIDIfLogin(): String? {
    return if (AccountManager.loginPlatformType == PlatformType.GUEST) {
        GuestSharedPrefStorage().getUIDSync()
    } else {
        null
    }
}
