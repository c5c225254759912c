/*
 * Gson target for the friend-groups and in-app replies, whose friends_groups array fills groups.
 */
package com.ixtefen.sdk.android.friends.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class GetFriendGroupsResponse {
    @SerializedName("friends_groups")
    var groups: List<FriendGroup> = emptyList()
}
