/*
 * Calls the OAuth host's three friends endpoints through a Retrofit service and turns each reply
 * into a Result of a model list. Each helper gets a Service, issues one GET carrying the access
 * token, and passes the Response to unwrap with the property that holds the list. All of this runs
 * inside runCatchingError, whose Result is returned.
 */
package com.ixtefen.sdk.android.friends.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.friends.model.FriendGroup
import com.ixtefen.sdk.android.friends.model.FriendInfo
import com.ixtefen.sdk.android.friends.model.GetFriendGroupsResponse
import com.ixtefen.sdk.android.friends.model.GetFriendsInfoResponse
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.runCatchingError
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal class FriendsApi {

    /** The friends endpoints of the OAuth host. */
    internal interface Service {
        @GET(GET_FRIEND_GROUPS)
        suspend fun getFriendGroups(
            @Query("access_token") accessToken: String,
            @Query("show_uid") showUid: String,
        ): Response<GetFriendGroupsResponse>

        @GET(GET_IN_APP_FRIENDS)
        suspend fun getInAppFriends(
            @Query("access_token") accessToken: String,
            @Query("show_uid") showUid: String,
        ): Response<GetFriendGroupsResponse>

        @GET(GET_FRIENDS_INFO)
        suspend fun getFriendsInfo(
            @Query("access_token") accessToken: String,
            @Query("friends") friendsId: String,
        ): Response<GetFriendsInfoResponse>
    }

    companion object {
        private const val GET_FRIEND_GROUPS = "/app/friends/groups/get"
        private const val GET_IN_APP_FRIENDS = "/app/friends/in_app/groups/get"
        private const val GET_FRIENDS_INFO = "/app/friends/info/get"

        /**
         * This is a getter, not a stored value: every access asks RetrofitFactory for the OAUTH
         * Retrofit and creates a new Service proxy, so each helper below reads it once into a
         * local.
         */
        private val retrofit: Service
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(Service::class.java)

        /** The friends paths, which carry the security cookies. */
        fun securityApis(): List<String> = listOf(GET_FRIEND_GROUPS, GET_IN_APP_FRIENDS, GET_FRIENDS_INFO)

        /**
         * showUid becomes the query string "1" when true and "0" when false, so the default sends
         * show_uid=1.
         */
        internal suspend fun getFriendGroups(accessToken: String, showUid: Boolean = true): Result<List<FriendGroup>> = runCatchingError {
            val api = retrofit
            val response = api.getFriendGroups(accessToken, if (showUid) "1" else "0")
            response.unwrap(GetFriendGroupsResponse::groups)
        }

        /**
         * The ids go out as one comma-joined friends parameter, so listOf("7", "9") becomes
         * friends=7,9.
         */
        internal suspend fun getFriendsInfo(accessToken: String, friendsId: List<String>): Result<List<FriendInfo>> = runCatchingError {
            val api = retrofit
            val response = api.getFriendsInfo(accessToken, friendsId.joinToString(","))
            response.unwrap(GetFriendsInfoResponse::friendInfoList)
        }

        /**
         * This mirrors getFriendGroups but hits the in-app path, and its reply parses into the
         * same GetFriendGroupsResponse.
         */
        internal suspend fun getInAppFriends(accessToken: String, showUid: Boolean = true): Result<List<FriendGroup>> = runCatchingError {
            val api = retrofit
            val response = api.getInAppFriends(accessToken, if (showUid) "1" else "0")
            response.unwrap(GetFriendGroupsResponse:: groups)
        }
    }
}
