/*
 * Gson-parsed response whose "result" code decides success: only 0 succeeds, and the -1000 default
 * means a missing field never reads as success.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.google.gson.annotations.SerializedName

open class LegacyResultCodeResponse : HandleErrorResponse() {

    @SerializedName("result")
    @LegacyResponseCode
    var code: Int = -1000

    fun isSuccessResponse(): Boolean {
        return code == 0
    }

    override fun toString(): String {
        return "code: $code, error: $error"
    }
}
