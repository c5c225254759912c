package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Annotated strings must be one of these values. Source retention means lint checks this, and the
 * annotation is gone at runtime.
 */
@StringDef(
    TokenErrorReason.AUTH_ERROR,
    TokenErrorReason.INVALID_TOKEN,
    TokenErrorReason.ERROR_USER_BAN,
    TokenErrorReason.ERROR_TOKEN_SESSION,
    TokenErrorReason.SERVER_ERROR
)
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class TokenErrorReason {
    companion object {
        const val AUTH_ERROR = "auth_error"
        /**
         * The value sent is "invalid_grant", not a lowercase form of the constant name.
         */
        const val INVALID_TOKEN = "invalid_grant"
        const val ERROR_USER_BAN = "error_user_ban"
        const val ERROR_TOKEN_SESSION = "error_token_session"
        const val SERVER_ERROR = "server_error"
    }
}
