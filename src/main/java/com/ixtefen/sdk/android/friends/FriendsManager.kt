/*
 * Fetches friend groups and friend details for the active login token on an IO dispatcher and
 * delivers each Result to a Callback on the main thread. Every load first calls obtainActiveToken.
 * A failed token is handed straight back as the result, and otherwise its accessToken goes to the
 * matching FriendsApi call. Group loads can narrow results by platform. The by-group load chains
 * onto loadFriendsInfo and rewrites each returned uid from the groups' uid lists.
 */
package com.ixtefen.sdk.android.friends

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.friends.api.FriendsApi
import com.ixtefen.sdk.android.friends.model.FriendGroup
import com.ixtefen.sdk.android.friends.model.FriendInfo
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.obtainActiveToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendsManager(
    private val activity: Activity,
) : CoroutineScope by activity.getLifecycleScope() {

    fun loadPlatformFriendGroups(
        platformType: Int? = null,
        callback: Callback<List<FriendGroup>>
    ) {
        // Token lookup and the network call run off the main thread; only the final callback
        // switches to Main.
        launch(MSDKDispatchers.IO) {
            val token = obtainActiveToken()
            val result = when (token) {
                is Result.Success -> FriendsApi.getFriendGroups(accessToken = token.data.accessToken)
                is Result.Failure -> token
            }
            val finalResult = if (result is Result.Success) {
                // A null platformType keeps every group, while platformType 2 keeps only groups
                // whose platform equals 2. Failures skip the filter and pass through unchanged.
                Result.Success(result.data.filter { platformType == null || it.platform == platformType })
            } else {
                result
            }
            withContext(Dispatchers.Main) {
                callback.onResult(finalResult)
            }
        }
    }

    /**
     * Same as passing a null platformType, so all platform groups come back unfiltered.
     */
    fun loadPlatformFriendGroups(callback: Callback<List<FriendGroup>>) {
        loadPlatformFriendGroups(
            platformType = null,
            callback = callback
        )
    }

    fun loadInGameFriendGroups(
        platformType: Int? = null,
        callback: Callback<List<FriendGroup>>
    ) {
        launch(MSDKDispatchers.IO) {
            val token = obtainActiveToken()
            val result = when (token) {
                is Result.Success -> FriendsApi.getInAppFriends(accessToken = token.data.accessToken)
                is Result.Failure -> token
            }
            // Applies the same platform filter as the platform-group load, this time to the
            // in-game list.
            val finalResult = if (result is Result.Success) {
                Result.Success(result.data.filter { platformType == null || it.platform == platformType })
            } else {
                result
            }
            withContext(Dispatchers.Main) {
                callback.onResult(finalResult)
            }
        }
    }

    fun loadInGameFriendGroups(callback: Callback<List<FriendGroup>>) {
        loadInGameFriendGroups(
            platformType = null,
            callback = callback
        )
    }

    fun loadFriendsInfo(
        friendsId: List<String>,
        callback: Callback<List<FriendInfo>>
    ) {
        launch(MSDKDispatchers.IO) {
            val token = obtainActiveToken()
            val result = when (token) {
                is Result.Success -> FriendsApi.getFriendsInfo(
                    accessToken = token.data.accessToken,
                    friendsId = friendsId,
                )
                is Result.Failure -> token
            }
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    fun loadFriendsInfoByGroup(
        friendGroupList: List<FriendGroup>,
        callback: Callback<List<FriendInfo>>
    ) {
        // Ids and uids are flattened separately in group order, so their positions line up only as
        // far as each group's friends and uids lists do.
        val friendGroupId = friendGroupList.flatMap { group -> group.friends }
        val friendUid = friendGroupList.flatMap { group -> group.uids }
        // This callback runs after loadFriendsInfo has switched to Main, so the remapping below
        // happens on the main thread.
        loadFriendsInfo(friendGroupId) { result ->
            if (result is Result.Success) {
                // Returned infos are matched to the group uids by position.
                val mappedFriends = result.data.mapIndexed { index, friendsInfo ->
                    val uid = if (index < friendUid.size) {
                        friendUid[index]
                    } else {
                        // Infos beyond the uid list keep their own uid; for example, 2 uids and 3
                        // infos leave the third info unchanged.
                        friendsInfo.uid
                    }
                    // apply mutates the returned FriendInfo objects in place, and the list holds
                    // those same instances.
                    friendsInfo.apply {
                        this.uid = uid
                    }
                }
                callback.onResult(Result.Success(mappedFriends))
            } else {
                callback.onResult(result)
            }
        }
    }
}
