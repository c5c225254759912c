/*
 * Defines server error reason strings and a source-only annotation through which Android lint
 * limits annotated functions, properties, parameters and locals to these five values.
 */
package com.ixtefen.sdk.android.model

import androidx.annotation.StringDef

/**
 * The error reasons of server errors.
 *
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
/**
 * Lint accepts only the constants listed here, so a new reason needs adding both here and below.
 */
@StringDef(
    ServerErrorReason.SERVER_ERROR,
    ServerErrorReason.ERROR_PARAMS,
    ServerErrorReason.ERROR_TOKEN,
    ServerErrorReason.ERROR_SCOPE,
    ServerErrorReason.ERROR_TOKEN_SESSION
)
annotation class ServerErrorReason {
    companion object {
        const val SERVER_ERROR = "server_error"
        const val ERROR_PARAMS = "error_params"
        const val ERROR_TOKEN = "error_token"
        const val ERROR_SCOPE = "error_scope"
        const val ERROR_TOKEN_SESSION = "error_token_session"
    }
}
