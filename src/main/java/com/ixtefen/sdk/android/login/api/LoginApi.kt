/*
 * Declares the OAuth endpoints as Retrofit suspend methods, and wraps them in companion functions
 * that return Result instead of a raw Response. Each wrapper gets a Retrofit proxy for the OAuth
 * host, calls one endpoint inside runCatchingError, and uses unwrap to turn the response into its
 * payload. Guest registration goes through the signature Retrofit, and every other call uses the
 * plain one. Default parameters fill in the app id, key and channel from MetaDataProvider, so
 * callers pass only user-specific values.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginPlatformResponse
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.login.model.RegisterGuestResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface LoginApi {
    @GET(INSPECT_TOKEN)
    suspend fun inspectToken(@Query("token") accessToken: String): Response<AuthTokenResponse>

    @FormUrlEncoded
    @POST(REFRESH_TOKEN)
    suspend fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Response<AuthTokenResponse>

    @GET("/oauth/logout")
    suspend fun logout(
        @Query("access_token") accessToken: String,
        @Query("refresh_token") refreshToken: String
    ): Response<Unit>

    /**
     * Default values are evaluated on each call, so the app id and key are read from
     * MetaDataProvider when the request is made, not when the interface is created.
     */
    @FormUrlEncoded
    @POST("/oauth/guest/token/grant")
    suspend fun grantGuestToken(
        @Field("uid") uid: ULong,
        @Field("password") password: String,
        @Field("response_type") responseType: String,
        @Field("client_type") clientType: Int = 2,
        @Field("client_id") clientId: String = MetaDataProvider.getAppId(),
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(false)
    ): Response<AuthTokenResponse>

    @FormUrlEncoded
    @POST("/oauth/guest/register")
    suspend fun registerGuest(
        @Field("password") password: String,
        @Field("client_type") clientType: Int = 2,
        @Field("app_id") appId: String = MetaDataProvider.getAppId(),
        @Field("source") source: Int = MetaDataProvider.getChannelSource()
    ): Response<RegisterGuestResponse>

    /**
     * Login platforms open to this app (the path and app_id of the other version's AuthApi).
     */
    @GET("/api/v1/login/platforms")
    suspend fun getLoginPlatforms(
        @Query("app_id") appId: String = MetaDataProvider.getAppId()
    ): Response<DataResponse<LoginPlatformResponse>>

    companion object {
        private const val INSPECT_TOKEN = "/oauth/token/inspect"

        private const val REFRESH_TOKEN = "/oauth/token"

        // This is a getter, so each access builds a new proxy through create, and nothing is
        // cached in this class.
        private val retrofit: LoginApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(LoginApi::class.java)

        private val signatureRetrofit: LoginApi
            get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.OAUTH).create(LoginApi::class.java)

        // Returns only the refresh and inspect paths; the logout, guest and platform paths are
        // left out.
        fun securityApis(): List<String> = listOf(REFRESH_TOKEN, INSPECT_TOKEN)

        suspend fun inspectToken(accessToken: String): Result<AuthTokenResponse> =
            runCatchingError { retrofit.inspectToken(accessToken).unwrap() }

        suspend fun refreshToken(refreshToken: String): Result<AuthTokenResponse> =
            runCatchingError { retrofit.refreshToken(refreshToken).unwrap() }

        // A successful logout response carries no payload, so it is reported as the shared success result
        suspend fun logout(accessToken: String, refreshToken: String): Result<String> =
            when (val result = runCatchingError {
                retrofit.logout(accessToken, refreshToken).also {
                    // A token the server no longer accepts is logged out locally, as a missing one is.
                    if (it.code() == 401) throw LoginError.INVALID_TOKEN
                    // unwrap runs only for non-success codes, so it produces the failure; a
                    // successful Unit response is never unwrapped and becomes Result.SUCCESS.
                    if (!it.isSuccessful) it.unwrap()
                }
            }) {
                is Result.Success -> Result.SUCCESS
                is Result.Failure -> result
            }

        suspend fun grantGuestToken(uid: String, password: String, responseType: String): Result<AuthTokenResponse> =
            runCatchingError {
                // toULong runs inside runCatchingError, so a non-numeric or negative uid such as
                // "-1" throws before any request is sent, while "42" is sent as 42.
                retrofit.grantGuestToken(uid.toULong(), password, responseType).unwrap()
            }

        // A missing data object or a missing platforms list yields an empty list rather than a
        // failure.
        suspend fun fetchLoginPlatforms(): Result<List<Int>> =
            runCatchingError { retrofit.getLoginPlatforms().unwrap { it.getData()?.platforms.orEmpty() } }

        // Uses the signature Retrofit, unlike every other wrapper here.
        suspend fun registerGuest(password: String): Result<RegisterGuestResponse> =
            runCatchingError { signatureRetrofit.registerGuest(password).unwrap() }
    }
}
