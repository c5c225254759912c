/*
 * Holds one group from the friend-groups reply, with Gson filling the platform code, friend list
 * and uids. The setters are internal, so code outside the module can only read them.
 */
package com.ixtefen.sdk.android.friends.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongListJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class FriendGroup {
    @SerializedName("platform")
    var platform: Int = 0
        internal set

    @SerializedName("friends")
    var friends: List<String> = listOf()
        internal set

    @JsonAdapter(ULongListJsonAdapter::class)
    @SerializedName("uids")
    var uids: List<String> = listOf()
        internal set
}
