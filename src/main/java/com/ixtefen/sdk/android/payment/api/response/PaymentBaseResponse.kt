/*
 * Base class for payment responses: adds the server result code to the shared error handling.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.google.gson.annotations.SerializedName

open class PaymentBaseResponse : HandleErrorResponse() {

    @SerializedName("result")
    val code = -1000

    /**
     * When the result key is absent, the code stays -1000, so only an explicit 0 counts as
     * success.
     */
    val isSuccess get() = code == 0
}
