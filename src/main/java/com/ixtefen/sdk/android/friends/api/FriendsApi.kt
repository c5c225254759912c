package com.ixtefen.sdk.android.friends.api

import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.friends.model.FriendGroup
import com.ixtefen.sdk.android.friends.model.FriendInfo
import com.ixtefen.sdk.android.friends.model.GetFriendGroupsResponse
import com.ixtefen.sdk.android.friends.model.GetFriendsInfoResponse

internal class FriendsApi {

    companion object {
        /**
         * Builds the friend-group request. The flag goes out as "1" or "0", never as a boolean
         * literal.
         */
        internal suspend fun getFriendGroups(accessToken: String, showUid: Boolean): List<FriendGroup> {
            val api = retrofit
            val response = api.getFriendGroups(accessToken, if (showUid) "1" else "0")
            return response.unwrap(GetFriendGroupsResponse::groups)
        }

        internal suspend fun getFriendsInfo(accessToken: String, friendsId: List<String>): List<FriendInfo> {
            val api = retrofit
            // IDs go in one comma-joined parameter, e.g. ["12", "34"] becomes "12,34".
            val response = api.getFriendsInfo(accessToken, friendsId.joinToString(","))
            return response.unwrap(GetFriendsInfoResponse::friendInfoList)
        }

        /**
         * Shares GetFriendGroupsResponse with getFriendGroups, so both calls expect the same
         * "friends_groups" payload shape.
         */
        internal suspend fun getInAppFriends(accessToken: String, showUid: Boolean): List<FriendGroup> {
            val api = retrofit
            val response = api.getInAppFriends(accessToken, if (showUid) "1" else "0")
            return response.unwrap(GetFriendGroupsResponse:: groups)
        }
    }
}
