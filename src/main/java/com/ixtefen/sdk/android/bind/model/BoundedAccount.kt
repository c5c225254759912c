/*
 * One bound account from JSON: its profile, creation time, platform code and uid, all read-only
 * outside Gson.
 */
package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.gson.ULongJsonAdapter

class BoundedAccount {
    @field:SerializedName("user_info")
    var accountInfo: AccountInfo? = null
        private set

    @field:SerializedName("create_time")
    var createTime: Long = 0
        private set

    @field:SerializedName("platform")
    var platformType: Int = 0
        private set

    /**
     * Read through ULongJsonAdapter rather than Gson's default string handling; empty when absent.
     */
    @field:JsonAdapter(ULongJsonAdapter::class)
    @field:SerializedName("uid")
    var uid: String = ""
        private set
}
