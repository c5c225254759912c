package com.ixtefen.sdk.android.model

object CommonError {
    /**
     * JvmField exposes these as static fields to Java callers.
     */
    @JvmField
    val UNKNOWN_ERROR = MSDKError(code = -1, errorMessage = "Unknown error occurred")
    @JvmField
    val APP_NOT_INSTALLED = MSDKError(code = 1000, errorMessage = "The application is not installed")
    @JvmField
    val UNSUPPORTED_OPERATION = MSDKError(code = 1001, errorMessage = "Unsupported operation")
    /**
     * These codes share numbers with LegacyResponseCode, where 1002 means an invalid token, so
     * codes from the two sets must not be compared directly.
     */
    @JvmField
    val USER_CANCELLED = MSDKError(code = 1002, errorMessage = "The user canceled the request")
    @JvmField
    val USER_DENIED_REQUEST = MSDKError(code = 1003, errorMessage = "The user denied the request")
    @JvmField
    val NETWORK_EXCEPTION = MSDKError(code = 1004, errorMessage = "Network error")
    @JvmField
    val SERVER_ERROR = MSDKError(code = 1005, errorMessage = "Server error")
    @JvmField
    val INVALID_PARAMETERS = MSDKError(code = 1006, errorMessage = "The parameter is invalid")
    @JvmField
    val MD5_ERROR = MSDKError(code = 1007, errorMessage = "MD5 encrypt error")
    @JvmField
    val FILE_NOT_FOUND = MSDKError(code = 1008, errorMessage = "The file is not found")
    @JvmField
    val JAVASCRIPT_ERROR = MSDKError(code = 1009, errorMessage = "Javascript execution error")
}
