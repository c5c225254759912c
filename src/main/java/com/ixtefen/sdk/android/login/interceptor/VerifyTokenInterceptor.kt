package com.ixtefen.sdk.android.login.interceptor

interface VerifyTokenInterceptor {
    /**
     * Called when the token needs to be refreshed.
     */
    fun onRefreshToken(): Boolean
}
