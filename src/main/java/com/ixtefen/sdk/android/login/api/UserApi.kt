/*
 * Fetches user info and point balance for an access token from the OAUTH host through Retrofit.
 * Each companion function creates the service, makes the request, and passes the Response through
 * unwrap inside runCatchingError to return a Result.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.UserInfo
import com.ixtefen.sdk.android.login.model.UserPointBalanceResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface UserApi {
    @GET(GET_USER_INFO)
    suspend fun getUserInfo(
        @Query("access_token") accessToken: String
    ): Response<UserInfo>

    /**
     * Default arguments are evaluated on each call, so the app id is read from MetaDataProvider
     * whenever the caller omits it.
     */
    @GET("/app/point/get_balance")
    suspend fun getPointBalance(
        @Query("access_token") accessToken: String,
        @Query("client_type") clientType: Int = 2,
        @Query("app_server_id") appServerId: Long = 0,
        @Query("app_role_id") appRoleId: Long = 0,
        @Query("app_id") appId: String = MetaDataProvider.getAppId()
    ): Response<UserPointBalanceResponse>

    companion object {
        private const val GET_USER_INFO = "/oauth/user/info/get"

        // Lists only the user-info path; the balance path is not included.
        fun securityApis(): List<String> {
            return listOf(GET_USER_INFO)
        }

        private fun getOauthRetrofit(): UserApi {
            return RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(UserApi::class.java)
        }

        // Passes only the token, so the client type 2, zero server and role ids, and metadata app
        // id defaults apply.
        suspend fun getPointBalance(accessToken: String): Result<UserPointBalanceResponse> {
            return runCatchingError {
                getOauthRetrofit().getPointBalance(accessToken).unwrap()
            }
        }

        suspend fun getUserInfo(
            accessToken: String
        ): Result<UserInfo> {
            return runCatchingError {
                val response = getOauthRetrofit().getUserInfo(accessToken)
                response.unwrap()
            }
        }
    }
}
