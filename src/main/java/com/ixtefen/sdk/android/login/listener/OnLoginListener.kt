package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

/**
 * MSDK login related status callback, used to detect login status changes.
 */
interface OnLoginListener {
    /**
     * The api to receive login session status from sdk.
     *
     * @param status Login status changed.
     * @param error The error that goes with [status], or null when there is none.
     */
    fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError? = null)
}
