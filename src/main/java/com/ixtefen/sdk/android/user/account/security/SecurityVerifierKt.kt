/*
 * Maps a legacy result-code response onto Result<String>: a success response becomes
 * Result.SUCCESS, any other response becomes a SERVER_ERROR carrying the response's toString, and
 * a failure passes through unchanged.
 */
@file:JvmName("SecurityVerifierKt")

package com.ixtefen.sdk.android.user.account.security

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.model.CommonError

internal fun Result<LegacyResultCodeResponse>.convertToResultType(): Result<String> {
    return when (this) {
        is Result.Success -> with(this.data) {
            if (this.isSuccessResponse()) Result.SUCCESS
            else Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(this.toString()))
        }
        is Result.Failure -> this
    }
}
