package com.ixtefen.sdk.android.login.listener

/**
 * MSDK logout related status callback, used to detect logout status changes.
 */
fun interface OnLogoutListener {
    /**
     * The api to receive logout result callback.
     *
     * @param success to indicate whether the logout is success.
     */
    fun onLogout(success: Boolean)
}
