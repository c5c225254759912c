/*
 * Holds shared MSDKError instances, each with a fixed code and detail text. @JvmField exposes them
 * to Java as static fields rather than getters.
 */
package com.ixtefen.sdk.android.model

object CommonError {
    @JvmField
    val UNKNOWN_ERROR = MSDKError(code = -1, detail = "Unknown error occurred")
    @JvmField
    val APP_NOT_INSTALLED = MSDKError(code = 1000, detail = "The application is not installed")
    @JvmField
    val UNSUPPORTED_OPERATION = MSDKError(code = 1001, detail = "Unsupported operation")
    @JvmField
    val USER_CANCELLED = MSDKError(code = 1002, detail = "The user canceled the request")
    @JvmField
    val USER_DENIED_REQUEST = MSDKError(code = 1003, detail = "The user denied the request")
    @JvmField
    val NETWORK_EXCEPTION = MSDKError(code = 1004, detail = "Network error")
    /**
     * transform in DataResponseKt falls back to this when no error transformer is passed.
     */
    @JvmField
    val SERVER_ERROR = MSDKError(code = 1005, detail = "Server error")
    @JvmField
    val INVALID_PARAMETERS = MSDKError(code = 1006, detail = "The parameter is invalid")
    @JvmField
    val MD5_ERROR = MSDKError(code = 1007, detail = "MD5 encrypt error")
    @JvmField
    val FILE_NOT_FOUND = MSDKError(code = 1008, detail = "The file is not found")
    @JvmField
    val JAVASCRIPT_ERROR = MSDKError(code = 1009, detail = "Javascript execution error")
}
