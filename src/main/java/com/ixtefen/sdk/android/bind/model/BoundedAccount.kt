package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.JsonAdapter as b_2
import com.google.gson.annotations.SerializedName as c_2
import com.ixtefen.sdk.android.gson.ULongJsonAdapter

class BoundedAccount {
    /**
     * Null by default. Check it before reading user details.
     */
    @field:c_2("user_info")
    var accountInfo: AccountInfo? = null
        private set

    @field:c_2("create_time")
    var createTime: Long = 0
        private set

    @field:c_2("platform")
    var platformType: Int = 0
        private set

    /**
     * Uses ULongJsonAdapter instead of the default mapping, though declared as String.
     */
    @field:b_2(ULongJsonAdapter::class)
    @field:c_2("uid")
    var uid: String = ""
        private set
}
