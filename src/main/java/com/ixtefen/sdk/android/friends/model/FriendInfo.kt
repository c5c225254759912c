/*
 * Describes one friend from the friends-info reply, with Gson mapping each snake_case key onto a
 * field and reading uid through ULongJsonAdapter. Every parameter has a default, which fills in
 * when a key is absent, and only openId may be null.
 */
package com.ixtefen.sdk.android.friends.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
data class FriendInfo(
    @SerializedName(value = "platform")
    var platform: Int = 0,

    @JsonAdapter(ULongJsonAdapter::class)
    @SerializedName(value = "uid")
    var uid: String = "",

    @SerializedName(value = "open_id")
    var openId: String? = null,

    @SerializedName(value = "nickname")
    var nickname: String = "",

    @SerializedName(value = "icon")
    var icon: String = "",

    @SerializedName(value = "gender")
    var gender: Int = 0
)
