/*
 * Contract for renewing a session's token. Implementations report either the new AuthToken or an
 * MSDKError through the callbacks, each paired with the resulting session status.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

internal interface LoginTokenHandler {
    fun refreshToken(
        session: LoginSession,
        onSuccess: (LoginSessionStatus, AuthToken) -> Unit,
        onError: (LoginSessionStatus, MSDKError) -> Unit,
        params: LoginParams
    )
}
