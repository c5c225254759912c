/*
 * Groups server response codes as integer constants in an annotation class: zero means success,
 * -1000 is a default, and failure kinds start at 1001.
 */
package com.ixtefen.sdk.android.model

/**
 * Garena server response code
 */
@Retention
annotation class ResponseCode {
    companion object {
        const val SUCCESS = 0
        const val DEFAULT = -1000
        const val ERROR_SERVER = 1001
        const val ERROR_PARAM = 1002
        const val UNAUTHENTICATED = 1003
        const val PERMISSION_DENIED = 1004
        const val NOT_FOUND = 1005
        const val RESOURCE_EXHAUSTED = 1006
    }
}
