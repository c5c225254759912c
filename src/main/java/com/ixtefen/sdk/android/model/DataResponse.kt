/*
 * Gson-mapped response envelope carrying a data payload, a numeric code and an error message, each
 * exposed through a read-only getter.
 */
package com.ixtefen.sdk.android.model

import com.google.gson.annotations.SerializedName

internal open class DataResponse<T> {

    @SerializedName("data")
    private var data: T? = null

    /**
     * Stays -1000 when the JSON has no "code" field.
     */
    @SerializedName("code")
    private var code = -1000

    @SerializedName("error")
    private var error = ""

    @SerializedName("error_detail")
    private var errorDetail = ""

    fun getCode(): Int {
        return this.code
    }

    fun getData(): T? {
        return this.data
    }

    fun getError(): String {
        return this.error
    }
}
