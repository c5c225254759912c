package app.auth

import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.user.account.security.model.AccountSecurityError
import msdk.MsdkError

/**
 * The login errors of [LoginError] under the names, and as the [MsdkError] type, that the
 * short-package code uses.
 */
object AuthErrorCodes {
    @JvmField
    val INVALID_TOKEN = LoginError.INVALID_TOKEN.toMsdkError()

    /** No active session: the same error the session holder gives for a missing token. */
    @JvmField
    val NOT_LOGGED_IN = LoginError.INVALID_TOKEN.toMsdkError()

    @JvmField
    val INVALID_SESSION = LoginError.INVALID_LOGIN_STATUS.toMsdkError()

    @JvmField
    val LOGIN_FAILED = LoginError.LOGIN_FAILED.toMsdkError()

    /** The Play Games recall session id could not be had: the Play Games login failed. */
    @JvmField
    val RECALL_ID_FAILED = LoginError.LOGIN_FAILED.toMsdkError()

    /** No usable token was recalled. */
    @JvmField
    val NO_TOKEN_FOUND = LoginError.INVALID_TOKEN.toMsdkError()

    /** The backend refused the username and password. */
    @JvmField
    val AUTH_FAILED = LoginError.LOGIN_FAILED.toMsdkError()

    /** A login response that carries no token. */
    @JvmField
    val DEFAULT_LOGIN = LoginError.ACCESS_TOKEN_EXCHANGE_FAILED.toMsdkError()

    /** The player declined the web authorization. */
    @JvmField
    val ACCESS_DENIED = CommonError.USER_CANCELLED.toMsdkError()

    /** The authorization code could not be exchanged for a token. */
    @JvmField
    val TOKEN_FAILURE = LoginError.ACCESS_TOKEN_EXCHANGE_FAILED.toMsdkError()

    /** A guest swap exchange for an account that was not swapped. */
    @JvmField
    val ACCOUNT_NOT_SWAPPED = AccountSecurityError.ACCOUNT_SECURITY_NOT_SWAPPED.toMsdkError()

    private fun MSDKError.toMsdkError() = MsdkError(code, message)
}
