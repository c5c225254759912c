/*
 * Reports an error by closing the session with CLOSED_WITH_ERROR and passing the error along.
 */
@file:JvmName("OnLoginListenerKt")

package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

fun OnLoginListener.onSessionStatusChanged(error: MSDKError) {
    onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
}
