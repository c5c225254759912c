package com.ixtefen.sdk.android.model

import com.google.gson.annotations.SerializedName as c_2

internal open class DataResponse<T> {

    @c_2("data")
    private var data: T? = null

    /**
     * Starts at -1000 until deserialization fills it from the response's code field.
     */
    @c_2("code")
    private var code = -1000

    @c_2("error")
    private var error = ""

    @c_2("error_detail")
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
