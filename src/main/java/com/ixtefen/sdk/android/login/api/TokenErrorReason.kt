/*
 * Lists the error strings a token response may carry, as a source-only string annotation so
 * tooling can check annotated values against the list. toError maps some of these strings to the
 * SDK error they stand for.
 */
package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@StringDef(
    TokenErrorReason.AUTH_ERROR,
    TokenErrorReason.INVALID_TOKEN,
    TokenErrorReason.ERROR_USER_BAN,
    TokenErrorReason.ERROR_TOKEN_SESSION,
    TokenErrorReason.SERVER_ERROR
)
/**
 * With SOURCE retention the annotation does not reach compiled code and only guides lint and the
 * IDE.
 */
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
         * The constant's name differs from its value: INVALID_TOKEN holds the string
         * invalid_grant.
         */
        const val INVALID_TOKEN = "invalid_grant"
        const val ERROR_USER_BAN = "error_user_ban"
        const val ERROR_TOKEN_SESSION = "error_token_session"
        const val SERVER_ERROR = "server_error"

        /**
         * The login error a token response's error string stands for; null for one it has none for.
         */
        fun toError(reason: String?): MSDKError? = when (reason) {
            // AUTH_ERROR has no branch here, so it falls to else like a null or unknown reason;
            // for example toError("auth_error") returns null.
            INVALID_TOKEN -> LoginError.ACCESS_TOKEN_INVALID_GRANT
            ERROR_USER_BAN -> LoginError.USER_BANNED
            ERROR_TOKEN_SESSION -> LoginError.INVALID_LOGIN_STATUS
            SERVER_ERROR -> CommonError.SERVER_ERROR
            else -> null
        }
    }
}
