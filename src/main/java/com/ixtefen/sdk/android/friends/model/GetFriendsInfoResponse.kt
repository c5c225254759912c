/*
 * Gson target for the friends-info reply, whose friends array fills friendInfoList.
 */
package com.ixtefen.sdk.android.friends.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class GetFriendsInfoResponse {
    @SerializedName("friends")
    var friendInfoList: List<FriendInfo> = emptyList()
}
